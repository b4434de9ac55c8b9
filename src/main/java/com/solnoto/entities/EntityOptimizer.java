/*
 * Module wrapper that owns the entity tick throttler, path cache and collision grid and ties them
 * to the module lifecycle. init stores the context and reads configuration, which only decides
 * whether throttling is on. enable reads it again, disable switches the throttler off and also
 * empties the path cache and collision grid. Other code reaches the components through the
 * getters.
 */
package com.solnoto.entities;

import com.solnoto.api.IOptimizationModule;
import com.solnoto.api.OptimizationContext;

public class EntityOptimizer implements IOptimizationModule {

    public static final String MODULE_ID = "entities";

    private OptimizationContext context;
    private final EntityTickThrottler tickThrottler;
    private final PathfindingCache pathfindingCache;
    private final CollisionOptimizer collisionOptimizer;
    private volatile boolean enabled = true;

    public EntityOptimizer() {
        this.tickThrottler = new EntityTickThrottler();
        this.pathfindingCache = new PathfindingCache();
        this.collisionOptimizer = new CollisionOptimizer();
    }

    @Override public String getId() { return MODULE_ID; }
    @Override public String getName() { return "Entity Simulation & AI Optimization"; }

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
        tickThrottler.setEnabled(false);
        pathfindingCache.clear();
        collisionOptimizer.clear();
    }

    @Override public boolean isEnabled() { return enabled; }

    @Override
    public void onTick() {
        if (!enabled) return;
        // The collision grid is emptied every tick, so entities must be inserted after this call
        // and queried before the next one.
        collisionOptimizer.clear();
    }

    @Override
    public void onConfigReload() {
        applyConfig();
    }

    private void applyConfig() {
        // Before init, or with no config loaded, the throttler keeps its current setting; a
        // disabled module keeps it off.
        if (context == null || context.getConfig() == null) return;
        tickThrottler.setEnabled(enabled && context.getConfig().isEntityTickThrottlingEnabled());
    }

    public EntityTickThrottler getTickThrottler() { return tickThrottler; }
    public PathfindingCache getPathfindingCache() { return pathfindingCache; }
    public CollisionOptimizer getCollisionOptimizer() { return collisionOptimizer; }
}
