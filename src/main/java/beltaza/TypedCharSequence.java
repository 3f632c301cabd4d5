package beltaza;

/**
 * Extends CharSequence with key lookup, key comparison and copying a range into a typed array.
 */
public interface TypedCharSequence extends CharSequence {
    public abstract int indexOf(Object key);

    public abstract <T extends Object> T[] copyRange(int start, int end, Class<T> clazz);

    public abstract int lastIndexOf(Object key);

    public abstract int compareItem(Object key);
}
