package beltaza;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LRU cache whose size is counted in bytes for bitmaps and in entries for other values.
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {
    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(K key, V value) {
        if (value instanceof Bitmap) {
            return ((Bitmap) value).getByteCount();
        }
        return 1;
    }
}
