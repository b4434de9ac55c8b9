/*
 * Boots the optimizer for this version. It builds the adapter and config, reads settings from
 * config/solnoto.toml, starts the worker threads, publishes a shared context, then registers seven
 * modules, initializes them and lets the conflict detector adjust them. getContext returns the
 * static context, which stays null until init has run.
 */
package com.solnoto.adapter.v1_16_5;

import com.solnoto.adaptive.AdaptiveOptimizer;
import com.solnoto.adaptive.ExtremePerformanceEngine;
import com.solnoto.api.OptimizationContext;
import com.solnoto.chunks.ChunkOptimizer;
import com.solnoto.compat.ModConflictDetector;
import com.solnoto.config.ConfigSerializer;
import com.solnoto.config.SolnoToConfig;
import com.solnoto.entities.EntityOptimizer;
import com.solnoto.lighting.LightingOptimizer;
import com.solnoto.render.RenderOptimizer;
import com.solnoto.threading.SolnoToThreadManager;
import com.solnoto.world.WorldOptimizer;

import java.io.File;
import java.io.IOException;

/**
 * Main Mod class implementation for version 1.16.5 Forge.
 */
public class SolnoToMod {
    public static final String MODID = "solnoto";
    public static final String VERSION = "2.4.0";

    private static OptimizationContext context;

    public void init() {
        SolnoToAdapter adapter = new SolnoToAdapter();
        SolnoToConfig config = new SolnoToConfig();
        try {
            // A failed read is logged and startup continues with whatever values the config held
            // at that point.
            ConfigSerializer.loadFromFile(config, new File("config", MODID + ".toml"));
        } catch (IOException e) {
            adapter.logError("Could not read config/" + MODID + ".toml; using defaults", e);
        }
        // The thread pool is sized from the config and started before the context and the modules
        // exist.
        SolnoToThreadManager.initialize(config.getChunkWorkerThreads());
        context = new OptimizationContext(adapter, config);
        // The same context is kept in the static field here and also handed to
        // OptimizationContext's static setter.
        OptimizationContext.setInstance(context);

        // Register optimization modules
        context.registerModule(new RenderOptimizer());
        context.registerModule(new ChunkOptimizer());
        context.registerModule(new EntityOptimizer());
        context.registerModule(new LightingOptimizer());
        context.registerModule(new WorldOptimizer());
        context.registerModule(new AdaptiveOptimizer());
        context.registerModule(new ExtremePerformanceEngine());

        // Initialize all modules
        context.initializeAll();

        // Detect conflicting mods and adjust modules
        ModConflictDetector detector = new ModConflictDetector();
        // Runs after initializeAll, so the detector acts on modules that are already initialized.
        detector.scanAndApply(context);

        adapter.logInfo("SolnoTo initialized for Forge " + adapter.getForgeVersion() + " (MC " + adapter.getMinecraftVersion() + ")");
    }

    public static OptimizationContext getContext() {
        return context;
    }
}
