/*
 * Tests the world module's redstone power cache and block update throttler, plus the extreme
 * module's redstone graph, each after a fresh init. The cache returns -1 for a position where it
 * holds nothing. That is how a stored power of 0 is told apart from a miss.
 */
package com.solnoto;

import com.solnoto.adaptive.ExtremePerformanceEngine;
import com.solnoto.world.BlockUpdateThrottler;
import com.solnoto.world.DirectedRedstoneGraph;
import com.solnoto.world.RedstoneOptimizer;
import com.solnoto.world.WorldOptimizer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 10, World: the mod's WorldOptimizer caches redstone power and throttles block updates; the
 * redstone graph spreads power.
 */
class WorldTest {

    @Test
    void redstonePowerCacheHitsMissesAndInvalidates() throws Exception {
        WorldOptimizer world = TestMod.start().getModule("world");
        RedstoneOptimizer redstone = world.getRedstoneOptimizer();
        redstone.setCachedPower(0, 0, 0, 7);
        // A stored power of 0 is a real entry, distinct from the -1 returned on a miss.
        redstone.setCachedPower(1, 2, 3, 0);
        assertEquals(7, redstone.getCachedPower(0, 0, 0));
        assertEquals(0, redstone.getCachedPower(1, 2, 3));
        assertEquals(-1, redstone.getCachedPower(1, 2, 4));
        assertEquals(2, redstone.getCachedCalculations());
        redstone.invalidate(1, 2, 3);
        assertEquals(-1, redstone.getCachedPower(1, 2, 3));
        // Disabling the module is expected to clear the cache, so even the stored 7 reads as a
        // miss.
        world.disable();
        assertEquals(-1, redstone.getCachedPower(0, 0, 0));
    }

    @Test
    void powerCacheKeepsEntriesThroughGrowthAndRemovals() throws Exception {
        RedstoneOptimizer redstone = TestMod.start().<WorldOptimizer>getModule("world").getRedstoneOptimizer();
        // 5000 entries, with y kept in 0..255 and z negative, so the cache must grow while keeping
        // every entry.
        for (int i = 0; i < 5000; i++) {
            redstone.setCachedPower(i, i % 256, -i, i % 16);
        }
        // Removing every even position between live entries checks that the odd ones can still be
        // found afterwards.
        for (int i = 0; i < 5000; i += 2) {
            redstone.invalidate(i, i % 256, -i);
        }
        for (int i = 0; i < 5000; i++) {
            // Even positions were removed and read -1, while odd ones keep i % 16. For example,
            // position 7 reads 7 and position 17 reads 1.
            assertEquals(i % 2 == 0 ? -1 : i % 16, redstone.getCachedPower(i, i % 256, -i), "position " + i);
        }
    }

    @Test
    void blockUpdatesPassOncePerPositionPerTickFromTickZero() throws Exception {
        BlockUpdateThrottler throttler = TestMod.start().<WorldOptimizer>getModule("world").getBlockUpdateThrottler();
        // Tick 0 is a valid first tick, so the first update there passes and the repeat in the
        // same tick is suppressed.
        assertTrue(throttler.shouldProcessUpdate(0, 64, 0, 0));
        assertFalse(throttler.shouldProcessUpdate(0, 64, 0, 0));
        // A different position, or the same position on the next tick, passes again. Only the one
        // repeat was suppressed.
        assertTrue(throttler.shouldProcessUpdate(1, 64, 0, 0));
        assertTrue(throttler.shouldProcessUpdate(0, 64, 0, 1));
        assertEquals(1, throttler.getSuppressedUpdates());
    }

    @Test
    void redstoneGraphPowerFadesOneLevelPerBlock() throws Exception {
        DirectedRedstoneGraph graph = TestMod.start().<ExtremePerformanceEngine>getModule("extreme").getRedstoneGraph();
        // Power 15 at the source drops by one per block: 14 blocks along x leaves 1 and 15 blocks
        // leaves 0, in either direction.
        graph.propagateSource(0, 64, 0, 15);
        assertEquals(1, graph.getComputedPower(14, 64, 0));
        assertEquals(0, graph.getComputedPower(15, 64, 0));
        assertEquals(1, graph.getComputedPower(-14, 64, 0));
        // The point (1,64,-1) is two steps away, one in x and one in z, giving 15 - 2 = 13. Steps
        // are counted per axis, not along the diagonal.
        assertEquals(13, graph.getComputedPower(1, 64, -1));
        // A second, distant source: (-86,64,-100) is 14 steps away and reads 1, and (-100,64,-113)
        // is 13 steps away and reads 2.
        graph.propagateSource(-100, 64, -100, 15);
        assertEquals(1, graph.getComputedPower(-86, 64, -100));
        assertEquals(2, graph.getComputedPower(-100, 64, -113));
        // After the second propagation, the first source's block 14 steps away reads 0, so each
        // propagateSource replaces the earlier result.
        assertEquals(0, graph.getComputedPower(14, 64, 0));
    }
}
