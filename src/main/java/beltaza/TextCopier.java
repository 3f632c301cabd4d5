/*
 * CharSequence that can also copy a character range into an array.
 */
package beltaza;

public interface TextCopier extends CharSequence {
    void copyTo(int start, int end, char[] dest, int destPos);
}
