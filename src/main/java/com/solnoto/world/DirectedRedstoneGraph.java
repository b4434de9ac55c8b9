/*
 * Spreads redstone power breadth-first from one source across the four horizontal neighbours in
 * its y layer, one level weaker per step. propagateSource drops the previous result and fills
 * powerLevels, and getComputedPower reads that map until the next run.
 */
package com.solnoto.world;

import com.solnoto.memory.CompactLongLongHashMap;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Graph Propagation for Redstone.
 * Propagates power horizontally outward from a source, losing one level per step.
 */
public final class DirectedRedstoneGraph {

    private final CompactLongLongHashMap powerLevels;
    private final Deque<Long> propagationQueue;

    public DirectedRedstoneGraph() {
        this.powerLevels = new CompactLongLongHashMap(512);
        this.propagationQueue = new ArrayDeque<>(256);
    }

    /**
     * Keeps the low 26 bits of x and z and the low 12 bits of y, so each position becomes one long
     * key.
     */
    private static long pack(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) |
                ((long) (y & 0xFFF) << 26) |
                ((long) (z & 0x3FFFFFF));
    }

    /**
     * Propagate signal from a source.
     */
    public void propagateSource(int x, int y, int z, int power) {
        powerLevels.clear();
        propagationQueue.clear();

        long key = pack(x, y, z);
        powerLevels.put(key, power);
        propagationQueue.offer(key);

        while (!propagationQueue.isEmpty()) {
            long currentKey = propagationQueue.poll();
            int currentPower = (int) powerLevels.get(currentKey);

            // At 1 the neighbours would get 0, so spreading stops here; power 3 gives 2 next door,
            // then 1, which spreads no further.
            if (currentPower <= 1)
                continue;

            int cx = (int) ((currentKey >> 38) & 0x3FFFFFF);
            int cy = (int) ((currentKey >> 26) & 0xFFF);
            int cz = (int) (currentKey & 0x3FFFFFF);

            // Try 4 directions
            tryPropagate(cx + 1, cy, cz, currentPower - 1);
            tryPropagate(cx - 1, cy, cz, currentPower - 1);
            tryPropagate(cx, cy, cz + 1, currentPower - 1);
            tryPropagate(cx, cy, cz - 1, currentPower - 1);
        }
    }

    private void tryPropagate(int x, int y, int z, int power) {
        long key = pack(x, y, z);
        // A position is queued again only for a strictly higher level, so each re-queue raises a
        // stored value and the loop ends.
        if (power > powerLevels.get(key)) {
            powerLevels.put(key, power);
            propagationQueue.offer(key);
        }
    }

    /**
     * Get computed power.
     */
    public int getComputedPower(int x, int y, int z) {
        long key = pack(x, y, z);
        return (int) powerLevels.get(key);
    }
}
