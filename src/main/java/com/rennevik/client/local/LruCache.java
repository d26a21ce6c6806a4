/*
 * Wraps an access-ordered LinkedHashMap behind synchronized methods; after each put, the eldest
 * entry is dropped once the size exceeds the capacity.
 */
package com.rennevik.client.local;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用缓存：条目数超过容量时，丢弃最久没有访问的条目。线程安全。
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> mMap;

    public LruCache(final int capacity) {
        // accessOrder = true: get() moves an entry to the young end
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // With capacity 2, putting a, putting b, getting a and then putting c drops b,
                // because getting a made b the eldest.
                return size() > capacity;
            }
        };
    }

    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
