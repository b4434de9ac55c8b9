package com.solnoto.chunks;

import com.solnoto.api.IOptimizationModule;
import com.solnoto.api.OptimizationContext;

/**
 * Main chunk pipeline optimizer module implementing IOptimizationModule.
 */
public class ChunkOptimizer implements IOptimizationModule {
    public static final String MODULE_ID = "chunks";

    private final AsyncChunkScheduler scheduler = new AsyncChunkScheduler();
    private final ChunkPaletteCache paletteCache = new ChunkPaletteCache();
    private OptimizationContext context;
    private volatile boolean enabled = true;
    private volatile boolean yieldedToRenderer;

    @Override
    public String getId() {
        return MODULE_ID;
    }

    @Override
    public String getName() {
        return "Chunk & Section Pipeline Optimization";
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

    /**
     * Cancels pending rebuilds and drops cached flags; enable() does not restore the palette cache
     * contents.
     */
    @Override
    public void disable() {
        this.enabled = false;
        scheduler.setEnabled(false);
        scheduler.cancelAll();
        paletteCache.clear();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onConfigReload() {
        applyConfig();
    }

    private void applyConfig() {
        // With no context or config yet, the scheduler keeps its current enabled state.
        if (context == null || context.getConfig() == null) return;
        
        // Activate chunk settings from config, unless the module is disabled or the scheduler was
        // yielded to another renderer
        scheduler.setEnabled(enabled && !yieldedToRenderer && context.getConfig().isChunkAsyncRebuildEnabled());
    }

    /**
     * Turns the async scheduler off for good, for a renderer that does its own chunk meshing.
     */
    public void yieldChunkMeshing() {
        yieldedToRenderer = true;
        scheduler.setEnabled(false);
    }

    public AsyncChunkScheduler getScheduler() {
        return scheduler;
    }

    public ChunkPaletteCache getPaletteCache() {
        return paletteCache;
    }
}
