/*
 * Caches one power level per packed block position so callers can skip recomputing it.
 * getCachedPower returns -1 on a miss or while disabled and counts each hit. setCachedPower stores
 * only while enabled, but invalidate and clear work either way.
 */
package com.solnoto.world;

import com.solnoto.memory.CompactLongLongHashMap;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Redstone Power Cache for SolnoTo.
 * Caches calculated power levels and avoids recalculating unchanged signals.
 */
public final class RedstoneOptimizer {

    private final CompactLongLongHashMap powerCache;
    private final AtomicLong cachedCalculations = new AtomicLong(0);

    private volatile boolean enabled = true;

    public RedstoneOptimizer() {
        this.powerCache = new CompactLongLongHashMap(1024);
    }

    private static long packBlockPos(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) |
                ((long) (y & 0xFFF) << 26) |
                ((long) (z & 0x3FFFFFF));
    }

    /**
     * Get cached power level.
     */
    public int getCachedPower(int x, int y, int z) {
        // -1 marks no usable entry, both here and on a miss below.
        if (!enabled)
            return -1;

        long key = packBlockPos(x, y, z);
        // Only a key present in the map counts as a hit and increments the statistics counter.
        if (powerCache.containsKey(key)) {
            cachedCalculations.incrementAndGet();
            return (int) powerCache.get(key);
        }
        return -1;
    }

    /**
     * Set cached power level.
     */
    public void setCachedPower(int x, int y, int z, int power) {
        if (!enabled)
            return;

        long key = packBlockPos(x, y, z);
        powerCache.put(key, power);
    }

    /**
     * Invalidate cache for a position.
     */
    public void invalidate(int x, int y, int z) {
        // Removal ignores the enabled flag, so stale entries can still be dropped while caching is
        // off.
        long key = packBlockPos(x, y, z);
        powerCache.remove(key);
    }

    /**
     * Clear the entire cache.
     */
    public void clear() {
        powerCache.clear();
    }

    /**
     * Get statistics.
     */
    public long getCachedCalculations() {
        return cachedCalculations.get();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
