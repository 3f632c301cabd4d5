package beltaza;

import java.util.HashMap;

/**
 * Plain hash map for the caches and lookup tables; no order is kept.
 */
public class CacheMap<K, V> extends HashMap<K, V> {
}
