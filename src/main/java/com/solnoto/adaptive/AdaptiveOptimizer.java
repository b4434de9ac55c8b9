/*
 * Records a frame timing on every render tick. Every hundredth game tick it classifies the current
 * bottleneck from those timings and the chunk scheduler backlog, and stores the result in a
 * volatile field that other threads can read. The result then goes to a tuning step that acts only
 * on the memory-bound case. init must supply the context before the first evaluation, because the
 * evaluation looks up sibling modules by id.
 */
package com.solnoto.adaptive;

import com.solnoto.api.IOptimizationModule;
import com.solnoto.api.OptimizationContext;
import com.solnoto.chunks.ChunkOptimizer;
import com.solnoto.memory.NativeBufferManager;
import com.solnoto.render.RenderOptimizer;

/**
 * Monitors frame metrics and chunk backlog to classify the active engine bottleneck.
 */
public class AdaptiveOptimizer implements IOptimizationModule {
    public static final String MODULE_ID = "adaptive";

    private OptimizationContext context;
    private final PerformanceTracker tracker = new PerformanceTracker();
    private volatile BottleneckType detectedBottleneck = BottleneckType.BALANCED;
    private volatile boolean enabled = true;
    /**
     * Counts only enabled game ticks, so time spent disabled does not advance the 100-tick cycle.
     */
    private long tickCounter = 0;

    @Override
    public String getId() {
        return MODULE_ID;
    }

    @Override
    public String getName() {
        return "Adaptive Performance Analyzer";
    }

    @Override
    public void init(OptimizationContext context) {
        this.context = context;
    }

    @Override
    public void enable() {
        this.enabled = true;
    }

    @Override
    public void disable() {
        this.enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onRenderTick(float partialTicks) {
        if (!enabled) return;
        tracker.recordFrame();
    }

    @Override
    public void onTick() {
        if (!enabled) return;
        tickCounter++;
        if (tickCounter % 100 == 0) {
            evaluateBottleneck();
        }
    }

    private void evaluateBottleneck() {
        double fps = tracker.getCurrentFps();
        double low1Pct = tracker.getOnePercentLowFps();
        double avgMs = tracker.getAverageFrameTimeMs();

        // Looks up the module registered as "chunks"; if there is none, the backlog counts as zero
        // and only frame timings decide.
        ChunkOptimizer chunkMod = (ChunkOptimizer) context.getModule("chunks");
        int pendingChunks = (chunkMod != null) ? chunkMod.getScheduler().getPendingTaskCount() : 0;

        // Checks run in order and the first match wins, so a backlog above 64 overrides any
        // frame-time signal. Example: 48 fps, 20.8 ms average and a 20 fps 1% low gives 20 < 21.6
        // with 20.8 > 20, so the result is CPU_BOUND. With 43 fps, 23.3 ms and a 25 fps low, the
        // CPU test fails because 25 ≥ 19.35, and the result is GPU_BOUND.
        if (pendingChunks > 64) {
            detectedBottleneck = BottleneckType.CHUNK_BOUND;
        } else if (low1Pct < fps * 0.45 && avgMs > 20.0) {
            detectedBottleneck = BottleneckType.CPU_BOUND;
        } else if (fps < 45 && avgMs > 22.0) {
            detectedBottleneck = BottleneckType.GPU_BOUND;
        } else {
            detectedBottleneck = BottleneckType.BALANCED;
        }

        applyAdaptiveTuning(detectedBottleneck);
    }

    private void applyAdaptiveTuning(BottleneckType type) {
        // Only MEMORY_BOUND leads to any action; every other type leaves all state unchanged.
        if (type == BottleneckType.MEMORY_BOUND) {
            // Release native buffers and drop cached meshes
            NativeBufferManager.purge();
            RenderOptimizer renderMod = (RenderOptimizer) context.getModule("render");
            if (renderMod != null) {
                renderMod.getMeshCache().clear();
            }
        }
    }

    public PerformanceTracker getTracker() {
        return tracker;
    }

    public BottleneckType getDetectedBottleneck() {
        return detectedBottleneck;
    }
}
