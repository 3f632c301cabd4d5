package beltaza;

import java.util.HashMap;

/**
 * Plain hash map.
 */
public class SimpleMap<K, V> extends HashMap<K, V> {
}
