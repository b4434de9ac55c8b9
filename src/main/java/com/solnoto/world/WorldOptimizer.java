/*
 * Acts as the world optimization module and owns one redstone power cache and one block update
 * throttler, which the getters expose. init stores the context and applies config. enable and
 * config reloads reapply it, and disable turns both helpers off and clears them.
 */
package com.solnoto.world;

import com.solnoto.api.IOptimizationModule;
import com.solnoto.api.OptimizationContext;

/**
 * World Simulation Optimizer for SolnoTo.
 * Optimizes redstone calculations and block updates.
 */
public class WorldOptimizer implements IOptimizationModule {

    public static final String MODULE_ID = "world";

    private final RedstoneOptimizer redstoneOptimizer = new RedstoneOptimizer();
    private final BlockUpdateThrottler blockUpdateThrottler = new BlockUpdateThrottler();

    private OptimizationContext context;
    private volatile boolean enabled = true;

    @Override
    public String getId() {
        return MODULE_ID;
    }

    @Override
    public String getName() {
        return "World & Redstone Tick Optimization";
    }

    @Override
    public void init(OptimizationContext context) {
        this.context = context;
        applyConfig();
    }

    @Override
    public void enable() {
        this.enabled = true;
        applyConfig();
    }

    @Override
    public void disable() {
        // Disabling sets the helpers directly rather than through applyConfig, so it works even
        // before init or without a config; clearing then drops positions and power levels stored
        // earlier.
        this.enabled = false;
        redstoneOptimizer.setEnabled(false);
        blockUpdateThrottler.setEnabled(false);
        redstoneOptimizer.clear();
        blockUpdateThrottler.clear();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onTick() {
        if (!enabled)
            return;
    }

    @Override
    public void onConfigReload() {
        applyConfig();
    }

    private void applyConfig() {
        // Without a context or config the helpers keep their current flags, and before init both
        // start enabled.
        if (context == null || context.getConfig() == null) {
            return;
        }
        // Config can leave a sub-optimizer off while the module reports enabled, and a disabled
        // module keeps both off.
        redstoneOptimizer.setEnabled(enabled && context.getConfig().isWorldRedstoneOptimizationsEnabled());
        blockUpdateThrottler.setEnabled(enabled && context.getConfig().isWorldBlockUpdateThrottlingEnabled());
    }

    public RedstoneOptimizer getRedstoneOptimizer() {
        return redstoneOptimizer;
    }

    public BlockUpdateThrottler getBlockUpdateThrottler() {
        return blockUpdateThrottler;
    }
}
