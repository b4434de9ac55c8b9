/*
 * Builds a fixed list of compatibility rules at construction and, when auto conflict detection is
 * on, runs the action of each rule whose mod the platform adapter reports as loaded. Actions fetch
 * modules from the context by ID ("render" or "chunks") and make them step back. OptiFine makes
 * the render module yield occlusion culling, the Sodium family makes the chunk module yield
 * meshing, and shader loaders reset the render batching pipeline. Each applied rule's description
 * is recorded and logged.
 */
package com.solnoto.compat;

import com.solnoto.api.OptimizationContext;
import com.solnoto.chunks.ChunkOptimizer;
import com.solnoto.render.RenderOptimizer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Detects loaded mods and applies the matching compatibility rules
 * that adjust or disable SolnoTo features.
 */
public final class ModConflictDetector {
    /**
     * Rules run in insertion order, so OptiFine's action runs first, then the Sodium family's,
     * then the shader rules.
     */
    private final List<ConflictRule> rules = new ArrayList<>();
    /**
     * Cleared at the start of each enabled scan and then refilled with one entry per applied rule.
     */
    private final List<String> activeAdjustments = new ArrayList<>();

    public ModConflictDetector() {
        registerDefaultRules();
    }

    private void registerDefaultRules() {
        // OptiFine & Sodium family integration rules
        rules.add(new ConflictRule(KnownMod.OPTIFINE, "OptiFine detected: Delegating custom sky & fast-render hooks to OptiFine; keeping SolnoTo frustum culling, memory pooling, and entity tick optimizations.", (context) -> {
            // Disable SolnoTo occlusion culling while OptiFine is active
            RenderOptimizer renderOpt = (RenderOptimizer) context.getModule("render");
            // A null module makes the rule do nothing, but scanAndApply still records and logs it
            // as applied.
            if (renderOpt != null) {
                renderOpt.yieldOcclusionCulling();
            }
        }));

        // Shared by the three Sodium-family rules. yieldChunkMeshing sets a flag that
        // ChunkOptimizer.applyConfig respects, so the async scheduler stays off even after later
        // config reloads.
        Consumer<OptimizationContext> chunkFallback = (context) -> {
            ChunkOptimizer chunkOpt = (ChunkOptimizer) context.getModule("chunks");
            if (chunkOpt != null) {
                chunkOpt.yieldChunkMeshing();
            }
        };

        rules.add(new ConflictRule(KnownMod.SODIUM, "Sodium detected: Yielding chunk meshing to Sodium; retaining SolnoTo entity, memory, and world optimizations.", chunkFallback));
        rules.add(new ConflictRule(KnownMod.RUBIDIUM, "Rubidium detected: Yielding chunk meshing to Rubidium; retaining SolnoTo entity, memory, and world optimizations.", chunkFallback));
        rules.add(new ConflictRule(KnownMod.EMBEDDIUM, "Embeddium detected: Yielding chunk meshing to Embeddium; retaining SolnoTo entity, memory, and world optimizations.", chunkFallback));

        // Shader engine rules
        rules.add(new ConflictRule(KnownMod.OCULUS, "Oculus detected: Synchronizing render state pipeline with shader engine.", (context) -> {
            RenderOptimizer renderOpt = (RenderOptimizer) context.getModule("render");
            if (renderOpt != null) {
                renderOpt.getBatchingPipeline().reset();
            }
        }));

        // Same action as the Oculus rule, so with both mods loaded the pipeline is reset twice.
        rules.add(new ConflictRule(KnownMod.IRIS, "Iris detected: Synchronizing render state pipeline with shader engine.", (context) -> {
            RenderOptimizer renderOpt = (RenderOptimizer) context.getModule("render");
            if (renderOpt != null) {
                renderOpt.getBatchingPipeline().reset();
            }
        }));
    }

    /**
     * Scans active mods on the platform and applies matching conflict resolution actions.
     */
    public void scanAndApply(OptimizationContext context) {
        // With detection off, the method returns before clearing, so adjustments from an earlier
        // scan stay listed.
        if (!context.getConfig().isAutoConflictDetectionEnabled()) return;
        
        activeAdjustments.clear();
        for (ConflictRule rule : rules) {
            String modId = rule.getTargetMod().getModId();
            // For example, SODIUM matches only when the adapter reports "sodium" as loaded.
            if (context.getAdapter().isModLoaded(modId)) {
                rule.apply(context);
                String description = "Compatibility applied: " + rule.getDescription();
                activeAdjustments.add(description);
                context.getAdapter().logInfo(description);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so the next scan clears and refills what callers hold.
     */
    public List<String> getActiveAdjustments() {
        return activeAdjustments;
    }
}
