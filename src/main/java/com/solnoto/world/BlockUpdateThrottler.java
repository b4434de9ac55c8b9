package com.solnoto.world;

import com.solnoto.memory.CompactLongLongHashMap;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Block Update Throttler for SolnoTo.
 * Limits duplicate block updates per tick.
 */
public final class BlockUpdateThrottler {

    private final CompactLongLongHashMap updateTicks;
    private final AtomicLong suppressedUpdates = new AtomicLong(0);
    private long mapTick;

    private volatile boolean enabled = true;

    public BlockUpdateThrottler() {
        this.updateTicks = new CompactLongLongHashMap(2048);
    }

    private static long packPos(int x, int y, int z) {
        // Packs x and z into 26 bits and y into 12, matching the other world classes; coordinates
        // outside those ranges wrap and can collide.
        return ((long) (x & 0x3FFFFFF) << 38) |
                ((long) (y & 0xFFF) << 26) |
                ((long) (z & 0x3FFFFFF));
    }

    /**
     * Check if a block update should be processed.
     * Returns false if this block was already updated this tick.
     */
    public boolean shouldProcessUpdate(int x, int y, int z, long currentTick) {
        if (!enabled) {
            return true;
        }

        // Only the current tick's positions matter, so the map is emptied when another tick comes.
        if (currentTick != mapTick) {
            updateTicks.clear();
            mapTick = currentTick;
        }
        long key = packPos(x, y, z);

        // The map holds only this tick's positions, so each position passes at most once per tick
        // value, tick 0 included.
        if (updateTicks.containsKey(key)) {
            // Already updated this tick - suppress duplicate
            suppressedUpdates.incrementAndGet();
            return false;
        }

        // Mark as updated this tick
        updateTicks.put(key, currentTick);
        return true;
    }

    /**
     * Clear the throttler.
     */
    public void clear() {
        // Entries are also dropped when the tick changes, so the map holds one tick's positions.
        updateTicks.clear();
    }

    /**
     * Get the number of suppressed updates.
     */
    public long getSuppressedUpdates() {
        return suppressedUpdates.get();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
