/*
 * Queues light updates as packed longs and drains them in arrival order, a bounded number per
 * call. enqueueLightUpdate packs the coordinates and level into one long and appends it.
 * processBatch polls from the front, unpacks the fields and counts each update. The queue itself
 * has no locking; only the counters are atomic.
 */
package com.solnoto.lighting;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Batched light update queue processor.
 * Updates arriving while the queue is full are dropped and counted as merged.
 */
public final class BatchLightEngine {

    private static final int MAX_LIGHT_BATCH = 8192;

    private final Deque<Long> lightQueue = new ArrayDeque<>(1024);
    private final AtomicLong lightUpdatesProcessed = new AtomicLong(0);
    private final AtomicLong lightUpdatesMerged = new AtomicLong(0);
    private volatile boolean enabled = true;

    // Encode: x (26 bits at 38), light level (4 bits at 34), y (8 bits at 26), z (26 bits at 0)
    private static long packLightNode(int x, int y, int z, int lightLevel) {
        return ((long) (x & 0x3FFFFFF) << 38)
             | ((long) (y & 0xFF) << 26)
             | ((long) (z & 0x3FFFFFF) << 0)
             | ((long) (lightLevel & 0xF) << 34);
    }

    public void enqueueLightUpdate(int x, int y, int z, int lightLevel) {
        // Updates that arrive while the engine is disabled are dropped without being counted.
        if (!enabled) return;
        // The queue holds at most 8192 entries; an update beyond that is discarded, and only the
        // merged counter records it.
        if (lightQueue.size() >= MAX_LIGHT_BATCH) {
            lightUpdatesMerged.incrementAndGet();
            return;
        }
        long node = packLightNode(x, y, z, lightLevel);
        lightQueue.offer(node);
    }

    public int processBatch(int maxUpdates) {
        int processed = 0;
        // Stops at maxUpdates or when the queue is empty, so a call with 0 or less does nothing
        // and returns 0; the return value is the number of entries removed.
        while (processed < maxUpdates && !lightQueue.isEmpty()) {
            long node = lightQueue.poll();
            int x = (int) ((node >> 38) & 0x3FFFFFF);
            int y = (int) ((node >> 26) & 0xFF);
            int z = (int) (node & 0x3FFFFFF);
            int light = (int) ((node >> 34) & 0xF);

            lightUpdatesProcessed.incrementAndGet();
            processed++;
        }
        return processed;
    }

    public void clear() {
        // Pending updates are discarded without being counted as processed or merged.
        lightQueue.clear();
    }

    public int getQueueSize() { return lightQueue.size(); }
    public long getLightUpdatesProcessed() { return lightUpdatesProcessed.get(); }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
