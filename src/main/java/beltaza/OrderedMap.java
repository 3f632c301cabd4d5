package beltaza;

import java.util.LinkedHashMap;

/**
 * Map that keeps its keys in insertion order, so categories come out in the order they were added.
 */
public class OrderedMap<K, V> extends LinkedHashMap<K, V> {
}
