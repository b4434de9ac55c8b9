/*
 * Groups six algorithm components into one module whose lifecycle drives them. Enabling and
 * disabling switch the occlusion culler along with the module flag, and disabling also resets the
 * arena and clears light data. Each render tick resets the arena while the module is enabled. The
 * getters hand out the single instances created with the engine, so every caller shares their
 * state.
 */
package com.solnoto.adaptive;

import com.solnoto.api.IOptimizationModule;
import com.solnoto.api.OptimizationContext;
import com.solnoto.lighting.BitboardLightEngine;
import com.solnoto.math.SimdFrustumCuller;
import com.solnoto.memory.OffHeapArenaAllocator;
import com.solnoto.render.EntityOcclusionCuller;
import com.solnoto.render.GreedyMesher;
import com.solnoto.world.DirectedRedstoneGraph;

/**
 * Holds the greedy mesher, SIMD frustum culler, entity occlusion culler,
 * off-heap arena allocator, redstone graph and bitboard light engine.
 */
public final class ExtremePerformanceEngine implements IOptimizationModule {
    public static final String MODULE_ID = "extreme";

    private final GreedyMesher greedyMesher = new GreedyMesher();
    private final SimdFrustumCuller simdFrustumCuller = new SimdFrustumCuller();
    private final EntityOcclusionCuller entityOcclusionCuller = new EntityOcclusionCuller();
    private final OffHeapArenaAllocator arenaAllocator = new OffHeapArenaAllocator();
    private final DirectedRedstoneGraph redstoneGraph = new DirectedRedstoneGraph();
    private final BitboardLightEngine bitboardLight = new BitboardLightEngine();

    private OptimizationContext context;
    /**
     * Volatile, so a flag set by enable or disable on one thread is seen by render-tick calls on
     * another.
     */
    private volatile boolean enabled = true;

    @Override
    public String getId() {
        return MODULE_ID;
    }

    @Override
    public String getName() {
        return "Extreme Algorithmic Performance Engine";
    }

    @Override
    public void init(OptimizationContext context) {
        this.context = context;
    }

    @Override
    public void enable() {
        this.enabled = true;
        this.entityOcclusionCuller.setEnabled(true);
    }

    @Override
    public void disable() {
        this.enabled = false;
        this.entityOcclusionCuller.setEnabled(false);
        // Enabling again does not undo this reset and clear.
        this.arenaAllocator.reset();
        this.bitboardLight.clear();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onRenderTick(float partialTicks) {
        if (!enabled) return;
        // Runs every render frame while enabled, so arena allocations should not be held across
        // render ticks.
        this.arenaAllocator.reset();
    }

    public GreedyMesher getGreedyMesher() {
        return greedyMesher;
    }

    public SimdFrustumCuller getSimdFrustumCuller() {
        return simdFrustumCuller;
    }

    public EntityOcclusionCuller getEntityOcclusionCuller() {
        return entityOcclusionCuller;
    }

    public OffHeapArenaAllocator getArenaAllocator() {
        return arenaAllocator;
    }

    public DirectedRedstoneGraph getRedstoneGraph() {
        return redstoneGraph;
    }

    public BitboardLightEngine getBitboardLight() {
        return bitboardLight;
    }
}
