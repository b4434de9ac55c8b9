/*
 * Starts the mod and checks three parts of its entity module: AI tick thinning by distance, the
 * path cache's lifetime and key, and the collision broad phase. ticksOfEight samples game times
 * 100 to 107 for entity 3, so each case yields a rate out of eight ticks.
 */
package com.solnoto;

import com.solnoto.api.OptimizationContext;
import com.solnoto.entities.CollisionOptimizer;
import com.solnoto.entities.EntityOptimizer;
import com.solnoto.entities.EntityTickThrottler;
import com.solnoto.entities.PathfindingCache;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 8, Entities: the mod's EntityOptimizer throttles AI ticks, caches paths and runs the
 * collision broad phase.
 */
class EntitiesTest {

    /** How many of eight consecutive game ticks let entity 3 run its AI. */
    private static int ticksOfEight(EntityTickThrottler throttler, double distanceSq, boolean hostile, boolean target) {
        // Eight consecutive ticks give counts of 8, 4, 2 or 1, which read directly as every tick,
        // every second, every fourth or every eighth.
        int ran = 0;
        for (long gameTime = 100; gameTime < 108; gameTime++) {
            if (throttler.shouldTickEntityAI(3, distanceSq, gameTime, hostile, target)) ran++;
        }
        return ran;
    }

    @Test
    void aiTicksThinOutWithDistanceUnlessHostileOrTargeting() throws Exception {
        EntityOptimizer entities = TestMod.start().getModule("entities");
        EntityTickThrottler throttler = entities.getTickThrottler();
        // Squared distance 200 runs on every tick, 500 on half of them, 2000 on a quarter and
        // 10000 on an eighth.
        assertEquals(8, ticksOfEight(throttler, 200, false, false));
        assertEquals(4, ticksOfEight(throttler, 500, false, false));
        // Hostility raises the rate by one step: all eight ticks at 500 and four at 2000.
        assertEquals(8, ticksOfEight(throttler, 500, true, false));
        assertEquals(2, ticksOfEight(throttler, 2000, false, false));
        assertEquals(4, ticksOfEight(throttler, 2000, true, false));
        assertEquals(1, ticksOfEight(throttler, 10000, false, false));
        // Having a target gives all eight ticks even at 10000.
        assertEquals(8, ticksOfEight(throttler, 10000, false, true));
        // Skipped ticks add up across every call above: 0 + 4 + 0 + 6 + 4 + 7 + 0 = 21.
        assertEquals(21, throttler.getSkippedTicks());
        // Once disabled, the throttler lets every tick through at any distance.
        throttler.setEnabled(false);
        assertEquals(8, ticksOfEight(throttler, 10000, false, false));
    }

    @Test
    void cachedPathExpiresAfter40TicksAndIsReplaced() throws Exception {
        EntityOptimizer entities = TestMod.start().getModule("entities");
        PathfindingCache paths = entities.getPathfindingCache();
        int[] xs = {0, 1, 2};
        // Cached at game time 100.
        paths.putPath(0, 64, 0, 2, 64, 0, xs, new int[3], new int[3], 100);
        // The stored array comes back as the same object, still at tick 139.
        assertSame(xs, paths.getPath(0, 64, 0, 2, 64, 0, 139).nodeX);
        // At 140, 40 ticks after it was stored, the path has expired.
        assertNull(paths.getPath(0, 64, 0, 2, 64, 0, 140));
        assertNull(paths.getPath(0, 64, 0, 3, 64, 0, 100));
        // The start matches and the end's x matches, but y and z differ, and the lookup still
        // finds nothing.
        assertNull(paths.getPath(0, 64, 0, 2, 59, 11, 100), "another end, not another path");
        // Storing the same route again at 140 replaces the expired entry with a five-node path.
        paths.putPath(0, 64, 0, 2, 64, 0, new int[5], new int[5], new int[5], 140);
        assertEquals(5, paths.getPath(0, 64, 0, 2, 64, 0, 150).getLength());
    }

    @Test
    void collisionBroadPhaseFindsOthersAndIsEmptiedEachTick() throws Exception {
        OptimizationContext context = TestMod.start();
        CollisionOptimizer collisions = context.<EntityOptimizer>getModule("entities").getCollisionOptimizer();
        // Entity 1 spans x 20.5 to 40, y 64 to 66 and z 0 to 1.
        collisions.insert(1, 20.5, 64, 0, 40, 66, 1);
        assertTrue(collisions.testOverlap(39, 65, 0.5, 50, 65, 0.5, 2));
        assertFalse(collisions.testOverlap(39, 65, 0.5, 50, 65, 0.5, 1), "own id excluded");
        // A box at y 70 to 71 lies above the stored one, which ends at 66.
        assertFalse(collisions.testOverlap(39, 70, 0.5, 50, 71, 0.5, 2));
        // A single tick empties the broad phase, so the query that hit before now misses.
        context.tickAll();
        assertFalse(collisions.testOverlap(39, 65, 0.5, 50, 65, 0.5, 2));
    }
}
