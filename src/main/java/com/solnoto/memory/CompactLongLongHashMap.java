package com.solnoto.memory;

import java.util.Arrays;

/**
 * Open-addressing long to long map over primitive arrays, with linear probing. A missing key
 * reads as 0; key 0 is an ordinary key.
 */
public final class CompactLongLongHashMap {
    private long[] keys;
    private long[] values;
    private boolean[] used;
    private int mask;
    private int size;

    public CompactLongLongHashMap(int initialCapacity) {
        int capacity = 16;
        while (capacity < initialCapacity * 2) {
            capacity <<= 1;
        }
        allocate(capacity);
    }

    private void allocate(int capacity) {
        keys = new long[capacity];
        values = new long[capacity];
        used = new boolean[capacity];
        mask = capacity - 1;
        size = 0;
    }

    private int home(long key) {
        long h = key * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32)) & mask;
    }

    private int indexOf(long key) {
        for (int i = home(key); used[i]; i = (i + 1) & mask) {
            if (keys[i] == key) return i;
        }
        return -1;
    }

    public void put(long key, long value) {
        int i = home(key);
        while (used[i]) {
            if (keys[i] == key) {
                values[i] = value;
                return;
            }
            i = (i + 1) & mask;
        }
        used[i] = true;
        keys[i] = key;
        values[i] = value;
        // Grows at three quarters full so probe runs stay short.
        if (++size > keys.length * 3 / 4) {
            long[] oldKeys = keys;
            long[] oldValues = values;
            boolean[] oldUsed = used;
            allocate(oldKeys.length * 2);
            for (int j = 0; j < oldKeys.length; j++) {
                if (oldUsed[j]) put(oldKeys[j], oldValues[j]);
            }
        }
    }

    public long get(long key) {
        int i = indexOf(key);
        return i < 0 ? 0 : values[i];
    }

    public boolean containsKey(long key) {
        return indexOf(key) >= 0;
    }

    public void remove(long key) {
        int gap = indexOf(key);
        if (gap < 0) return;
        // Backward shift: later entries of the same probe run move into the gap, so none of them
        // is cut off from its home slot.
        for (int i = (gap + 1) & mask; used[i]; i = (i + 1) & mask) {
            if (((i - home(keys[i])) & mask) >= ((i - gap) & mask)) {
                keys[gap] = keys[i];
                values[gap] = values[i];
                gap = i;
            }
        }
        used[gap] = false;
        size--;
    }

    public void clear() {
        Arrays.fill(used, false);
        size = 0;
    }
}
