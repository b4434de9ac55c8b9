package com.solnoto.memory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe cache that holds at most maxSize entries and evicts the least recently used one.
 * A get counts as use.
 */
public final class BoundedLRUCache<K, V> {
    private final Map<K, V> map;

    public BoundedLRUCache(int maxSize) {
        // Access order moves each read or written entry to the end, so the eldest is the least
        // recently used.
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    public synchronized void remove(K key) {
        map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized int size() {
        return map.size();
    }
}
