/*
 * Module wrapper that links a BatchLightEngine to the module lifecycle. Config decides whether
 * updates are queued, and each tick drains part of the queue. disable stops queueing and discards
 * pending updates, while enable reopens the queue as the config says.
 */
package com.solnoto.lighting;

import com.solnoto.api.IOptimizationModule;
import com.solnoto.api.OptimizationContext;

public class LightingOptimizer implements IOptimizationModule {

    public static final String MODULE_ID = "lighting";

    private OptimizationContext context;
    private final BatchLightEngine lightEngine;
    private volatile boolean enabled = true;

    public LightingOptimizer() {
        this.lightEngine = new BatchLightEngine();
    }

    @Override public String getId() { return MODULE_ID; }
    @Override public String getName() { return "Lighting Pipeline & Propagation Optimization"; }

    @Override
    public void init(OptimizationContext ctx) {
        this.context = ctx;
        applyConfig();
    }

    @Override
    public void enable() {
        this.enabled = true;
        applyConfig();
    }

    @Override
    public void disable() {
        this.enabled = false;
        lightEngine.setEnabled(false);
        lightEngine.clear();
    }

    @Override public boolean isEnabled() { return enabled; }

    @Override
    public void onTick() {
        if (!enabled) return;
        // Anything left after 2048 updates stays queued for later ticks, so a burst is spread over
        // several ticks instead of stalling one.
        lightEngine.processBatch(2048); // Process up to 2048 light updates per tick
    }

    @Override
    public void onConfigReload() {
        applyConfig();
    }

    private void applyConfig() {
        // Before init, or with no config loaded, the engine keeps its current enabled state; a
        // disabled module keeps it off.
        if (context == null || context.getConfig() == null) return;
        lightEngine.setEnabled(enabled && context.getConfig().isLightingBatchedUpdatesEnabled());
    }

    public BatchLightEngine getLightEngine() { return lightEngine; }
}
