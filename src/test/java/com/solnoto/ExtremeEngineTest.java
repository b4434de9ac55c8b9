/*
 * Starts the mod and reaches its extreme engine by module id. The first test checks what shutdown
 * and re-enable do to the engine's entity culler and light store. The second drives the greedy
 * mesher, frustum culler, redstone graph and bitboard light with small hand-built inputs.
 */
package com.solnoto;

import com.solnoto.adaptive.ExtremePerformanceEngine;
import com.solnoto.api.OptimizationContext;
import com.solnoto.math.SimdFrustumCuller;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 15, Extreme engine: the mod's ExtremePerformanceEngine switches its entity occlusion culler,
 * clears its bitboard light on disable, and its parts work through its getters.
 */
class ExtremeEngineTest {

    @Test
    void enableAndDisableSwitchTheCullerAndDisableClearsLight() throws Exception {
        OptimizationContext context = TestMod.start();
        ExtremePerformanceEngine extreme = context.getModule("extreme");
        assertTrue(extreme.getEntityOcclusionCuller().isEnabled());
        extreme.getBitboardLight().setLight(1, 1, 1, 9);
        context.renderTickAll(0.5f);

        // Shutdown disables the engine, which turns its culler off and zeroes the light at 1,1,1;
        // enable turns the culler back on.
        context.shutdownAll();
        assertFalse(extreme.isEnabled());
        assertFalse(extreme.getEntityOcclusionCuller().isEnabled());
        assertEquals(0, extreme.getBitboardLight().getLight(1, 1, 1));
        extreme.enable();
        assertTrue(extreme.getEntityOcclusionCuller().isEnabled());
    }

    @Test
    void partsWorkThroughTheGetters() throws Exception {
        ExtremePerformanceEngine extreme = TestMod.start().getModule("extreme");
        // A 16 by 16 slice indexed y * 16 + x: rows 0 and 1 hold four cells of state 5, and row 2
        // holds three.
        int[] slice = new int[256];
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < (y < 2 ? 4 : 3); x++) {
                slice[y * 16 + x] = 5;
            }
        }
        int[][] quads = new int[4][5];
        // The two equal rows merge into a 4 by 2 quad at 0,0, and row 2 stays a 3 by 1 quad at
        // 0,2; each quad reads x, y, width, height, state.
        assertEquals(2, extreme.getGreedyMesher().meshSlice(slice, quads));
        assertArrayEquals(new int[]{0, 0, 4, 2, 5}, quads[0]);
        assertArrayEquals(new int[]{0, 2, 3, 1, 5}, quads[1]);

        SimdFrustumCuller frustum = extreme.getSimdFrustumCuller();
        // No planes are set yet, and all-zero planes let even a distant box through.
        assertTrue(frustum.isBoxInFrustum(-1e9, -1e9, -1e9, -1e9, -1e9, -1e9));
        float[][] planes = new float[6][4];
        // Only the near plane is set, z - 10 >= 0; the other five stay zero and reject nothing.
        planes[4] = new float[]{0, 0, 1, -10};
        frustum.setPlanes(planes);
        // The box's largest z is 9, which is behind the plane; at 10 it touches the plane and
        // counts as inside.
        assertFalse(frustum.isBoxInFrustum(0, 0, 0, 1, 1, 9));
        assertTrue(frustum.isBoxInFrustum(0, 0, 0, 1, 1, 10));

        // A source of 4 at x 5 reads 2 at x 7, two blocks away.
        extreme.getRedstoneGraph().propagateSource(5, 10, 5, 4);
        assertEquals(2, extreme.getRedstoneGraph().getComputedPower(7, 10, 5));
        extreme.getBitboardLight().setLight(0, 0, 0, 3);
        // Light 3 at x 0 reads 1 at x 2 along the row y 0, z 0.
        extreme.getBitboardLight().propagateScanline(0, 0);
        assertEquals(1, extreme.getBitboardLight().getLight(2, 0, 0));
    }
}
