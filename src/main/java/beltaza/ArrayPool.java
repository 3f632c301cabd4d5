/*
 * Rounds buffer sizes up to size classes just below powers of two, and hands out one shared
 * zero-length array per component type.
 */
package beltaza;

import java.lang.reflect.Array;

public class ArrayPool
{
    private static Object[] emptyArray = new Object[0];
    private static Object[] arrayCache = new Object[73];

    /**
     * Returns the smallest 2^shift - 12 (shift 4 to 31) that is at least size. For example, 10
     * gives 20, 100 gives 116, and zero or a negative size gives 4; sizes above the last class
     * come back unchanged.
     */
    public static int roundUpSize(int size)
    {
        for (int shift = 4; shift < 32; ++shift) {
            if (size <= (1 << shift) - 12) {
                return (1 << shift) - 12;
            }
        }

        return size;
    }

    public static int roundUpShortSize(int size)
    {
        return roundUpSize(size * 2) / 2;
    }

    /**
     * Rounds in bytes and divides back. For example, 6 ints is 24 bytes, which rounds to 52,
     * giving 13.
     */
    public static int roundUpIntSize(int size)
    {
        return roundUpSize(size * 4) / 4;
    }

    public static <T> T[] getArrayOf(Class<T> componentType)
    {
        if (componentType == Object.class) {
            return (T[]) emptyArray;
        } else {
            // 按类的identityHashCode选取缓存槽
            int slot = (System.identityHashCode(componentType) / 8 & Integer.MAX_VALUE) % 73;
            T[] cached = (T[]) arrayCache[slot];
            return cached != null && cached.getClass().getComponentType() == componentType ?
                cached : (T[]) (arrayCache[slot] = (T[]) Array.newInstance(componentType, 0));
        }
    }
}
