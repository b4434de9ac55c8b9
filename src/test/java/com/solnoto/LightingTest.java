/*
 * Checks two light paths of a started mod: the lighting module's update queue, which is capped and
 * drained in fixed batches on each game tick, and the extreme engine's bitboard light, whose
 * scanline spread stops at opaque blocks.
 */
package com.solnoto;

import com.solnoto.adaptive.ExtremePerformanceEngine;
import com.solnoto.api.OptimizationContext;
import com.solnoto.lighting.BatchLightEngine;
import com.solnoto.lighting.BitboardLightEngine;
import com.solnoto.lighting.LightingOptimizer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 9, Lighting: the mod's LightingOptimizer drains queued light updates each tick; bitboard
 * scanlines carry light up to an opaque block.
 */
class LightingTest {

    @Test
    void queuedUpdatesDrain2048ATickAndTheQueueIsCapped() throws Exception {
        OptimizationContext context = TestMod.start();
        BatchLightEngine engine = context.<LightingOptimizer>getModule("lighting").getLightEngine();
        // 9000 updates exceed the cap, so 808 of them are not kept.
        for (int i = 0; i < 9000; i++) {
            engine.enqueueLightUpdate(i, 64, -i, 15);
        }
        assertEquals(8192, engine.getQueueSize());
        // One tick processes exactly 2048 updates, leaving 6144 queued.
        context.tickAll();
        assertEquals(8192 - 2048, engine.getQueueSize());
        assertEquals(2048, engine.getLightUpdatesProcessed());
    }

    @Test
    void scanlineLightStopsAtOpaqueBlocks() throws Exception {
        OptimizationContext context = TestMod.start();
        BitboardLightEngine light = context.<ExtremePerformanceEngine>getModule("extreme").getBitboardLight();
        light.setLight(0, 3, 4, 15);
        light.setOpaque(5, 3, 4, true);
        // Spreads light only along the row y 3, z 4.
        light.propagateScanline(3, 4);
        // 15 at x 0 loses one per block, down to 11 at x 4; the opaque block at x 5 gets none and
        // nothing passes beyond it, and the next row, z 5, stays dark.
        assertEquals(11, light.getLight(4, 3, 4));
        assertEquals(0, light.getLight(5, 3, 4));
        assertEquals(0, light.getLight(6, 3, 4));
        assertEquals(0, light.getLight(1, 3, 5));
    }
}
