/*
 * Adds no members; it only extends TypedCharSequence under another name.
 */
package beltaza;

public interface Listener extends TypedCharSequence {

}
