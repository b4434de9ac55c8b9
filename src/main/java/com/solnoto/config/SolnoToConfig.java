/*
 * Defines every setting as a ConfigProperty field, groups them into named ConfigCategory sections,
 * and exposes typed getters for the rest of the mod. The constructor registers the categories in a
 * fixed order, which sets both the map's iteration order and the section layout ConfigSerializer
 * writes. applyPreset overwrites groups of toggles to match a PerformancePreset, and
 * isModuleEnabled reduces one or two toggles to a per-module switch. Every change goes through
 * ConfigProperty.set, so the numeric bounds hold whether a value comes from the file, from a
 * preset or from direct code.
 */
package com.solnoto.config;

import com.solnoto.api.PerformancePreset;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Aggregated configuration object categorizing settings under hierarchical sections.
 */
public class SolnoToConfig {
    /**
     * Keyed by category name, always the same string as that ConfigCategory's own name, because
     * fromToml looks sections up by their header text. Insertion order from registerCategories is
     * the order toToml writes the sections.
     */
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();

    // General
    private final ConfigProperty<String> preset = new ConfigProperty<>("preset", "Balanced", "Performance Preset: Conservative, Balanced, Aggressive, Extreme, Custom", String.class);

    // Rendering Category
    private final ConfigCategory renderingCat = new ConfigCategory("rendering", "Rendering pipeline optimizations");
    /**
     * Frustum and occlusion culling together decide isModuleEnabled("render"); the other rendering
     * toggles do not affect that result.
     */
    private final ConfigProperty<Boolean> renderFrustumCulling = new ConfigProperty<>("frustum_culling", true, "Enable fast zero-allocation camera frustum culling", Boolean.class);
    private final ConfigProperty<Boolean> renderOcclusionCulling = new ConfigProperty<>("occlusion_culling", true, "Enable software Hi-Z occlusion culling for subchunks", Boolean.class);
    private final ConfigProperty<Boolean> renderBlockFaceCulling = new ConfigProperty<>("block_face_culling", true, "Cull internal invisible block faces between opaque blocks", Boolean.class);
    private final ConfigProperty<Boolean> renderMeshCaching = new ConfigProperty<>("mesh_caching", true, "Cache subchunk mesh geometries to reduce CPU recalculations", Boolean.class);
    /**
     * No getter in this class reads reduce_draw_calls or fast_vbo_uploads; code outside reaches
     * them only through getCategories.
     */
    private final ConfigProperty<Boolean> renderReduceDrawCalls = new ConfigProperty<>("reduce_draw_calls", true, "Batch small render calls and reduce redundant GPU state changes", Boolean.class);
    private final ConfigProperty<Boolean> renderFastVboUploads = new ConfigProperty<>("fast_vbo_uploads", true, "Use pooled direct ByteBuffers for asynchronous VBO uploads", Boolean.class);
    private final ConfigProperty<Boolean> renderParticleOptimizations = new ConfigProperty<>("particle_optimizations", true, "Distance-cull and rate-limit redundant particles", Boolean.class);

    // Chunks Category
    private final ConfigCategory chunksCat = new ConfigCategory("chunks", "Chunk loading, meshing, and dispatching");
    private final ConfigProperty<Boolean> chunkAsyncRebuild = new ConfigProperty<>("async_rebuild", true, "Rebuild chunk section meshes asynchronously on background threads", Boolean.class);
    /**
     * Bounded 0..32 through set, so a file value of 50 is stored as 32. 0 is the default and stays
     * 0; no auto-detection happens in this class.
     */
    private final ConfigProperty<Integer> chunkWorkerThreads = new ConfigProperty<>("worker_threads", 0, "Chunk worker threads (0 = auto-detect based on CPU cores)", Integer.class, 0, 32);
    /**
     * Priority sorting, stale-task cancelling and rebuild deduplication are changed only by the
     * AGGRESSIVE and EXTREME branch of applyPreset.
     */
    private final ConfigProperty<Boolean> chunkPriorityDistanceSorting = new ConfigProperty<>("priority_distance_sorting", true, "Prioritize chunk sections closest to the camera first", Boolean.class);
    private final ConfigProperty<Boolean> chunkCancelStaleTasks = new ConfigProperty<>("cancel_stale_tasks", true, "Automatically cancel out-of-range rebuild tasks during fast movement", Boolean.class);
    private final ConfigProperty<Boolean> chunkDeduplicateRebuilds = new ConfigProperty<>("deduplicate_rebuilds", true, "Merge duplicate chunk rebuild requests in the queue", Boolean.class);

    // Entities Category
    private final ConfigCategory entitiesCat = new ConfigCategory("entities", "Entity ticking, collision, and AI optimizations");
    /**
     * This toggle alone decides isModuleEnabled("entities").
     */
    private final ConfigProperty<Boolean> entityTickThrottling = new ConfigProperty<>("tick_throttling", true, "Throttle AI calculations of distant passive entities without altering physics/visuals", Boolean.class);
    private final ConfigProperty<Boolean> entityPathfindingCache = new ConfigProperty<>("pathfinding_cache", true, "Cache pathfinding results over static terrain to avoid repeated A* searches", Boolean.class);
    private final ConfigProperty<Boolean> entitySpatialCollision = new ConfigProperty<>("spatial_collision_broadphase", true, "Broad-phase spatial grid hashing for entity collisions", Boolean.class);

    // Memory Category
    private final ConfigCategory memoryCat = new ConfigCategory("memory", "RAM and GC optimization");
    private final ConfigProperty<Boolean> memObjectPooling = new ConfigProperty<>("object_pooling", true, "Pool frequently allocated spatial and vector objects", Boolean.class);
    private final ConfigProperty<Boolean> memDirectBufferRecycling = new ConfigProperty<>("direct_buffer_recycling", true, "Recycle direct ByteBuffers to eliminate native memory leaks", Boolean.class);
    /**
     * bounded_cache_limits is set only by the AGGRESSIVE and EXTREME branch and has no getter
     * here.
     */
    private final ConfigProperty<Boolean> memBoundedCacheLimits = new ConfigProperty<>("bounded_cache_limits", true, "Enforce strict LRU caps on all memory caches", Boolean.class);

    // World Category
    private final ConfigCategory worldCat = new ConfigCategory("world", "World simulation and redstone optimizations");
    private final ConfigProperty<Boolean> worldRedstoneOptimizations = new ConfigProperty<>("redstone_optimizations", true, "Cache redstone power calculations and suppress redundant cascade updates", Boolean.class);
    private final ConfigProperty<Boolean> worldBlockUpdateThrottling = new ConfigProperty<>("block_update_throttling", true, "Coalesce redundant neighbor updates in the same game tick", Boolean.class);

    // Lighting Category
    private final ConfigCategory lightingCat = new ConfigCategory("lighting", "Lighting propagation optimizations");
    private final ConfigProperty<Boolean> lightBatchedUpdates = new ConfigProperty<>("batched_updates", true, "Batch BFS light updates to reduce duplicate visits", Boolean.class);

    // Threading Category
    private final ConfigCategory threadingCat = new ConfigCategory("threading", "Multithreading and scheduler configuration");
    private final ConfigProperty<Boolean> threadingAdaptiveThreadPool = new ConfigProperty<>("adaptive_thread_pool", true, "Dynamically adjust thread pool utilization according to system load", Boolean.class);
    /**
     * Bounded 1..32, so a 0 read from the file becomes 1 and 100 becomes 32. This is a separate
     * setting from chunks.worker_threads, and applyPreset changes neither.
     */
    private final ConfigProperty<Integer> threadingMaxWorkerThreads = new ConfigProperty<>("max_worker_threads", 8, "Maximum allowed background worker threads", Integer.class, 1, 32);

    // Compatibility Category
    private final ConfigCategory compatCat = new ConfigCategory("compatibility", "Mod compatibility and conflict detection");
    /**
     * applyPreset never touches the compatibility toggles; of the four, only
     * auto_conflict_detection has a getter here.
     */
    private final ConfigProperty<Boolean> compatAutoConflictDetection = new ConfigProperty<>("auto_conflict_detection", true, "Detect known optimization mods and adaptively deactivate conflicting modules", Boolean.class);
    private final ConfigProperty<Boolean> compatOptifineInterop = new ConfigProperty<>("optifine_interop", true, "Gracefully adapt rendering pipeline when OptiFine is detected", Boolean.class);
    private final ConfigProperty<Boolean> compatSodiumInterop = new ConfigProperty<>("sodium_interop", true, "Gracefully adapt when Sodium / Rubidium / Embeddium is detected", Boolean.class);
    private final ConfigProperty<Boolean> compatShaderCompatibility = new ConfigProperty<>("shader_compatibility", true, "Ensure compatibility with Oculus / Iris shader packs", Boolean.class);

    // Debug Category
    private final ConfigCategory debugCat = new ConfigCategory("debug", "Diagnostic and profiling tools");
    /**
     * The key enabled also exists in benchmark. Lookups are per category and the file separates
     * them by section header, so the two never collide.
     */
    private final ConfigProperty<Boolean> debugEnabled = new ConfigProperty<>("enabled", false, "Enable verbose diagnostic logging", Boolean.class);
    private final ConfigProperty<Boolean> debugShowPerformanceHud = new ConfigProperty<>("show_performance_hud", false, "Display real-time FPS, frame-time, and bottleneck HUD", Boolean.class);
    private final ConfigProperty<Boolean> debugLogModConflicts = new ConfigProperty<>("log_mod_conflicts", true, "Print detected mod compatibility adjustments to game log", Boolean.class);

    // Benchmark Category
    private final ConfigCategory benchmarkCat = new ConfigCategory("benchmark", "Built-in benchmarking suite");
    /**
     * Defaults to true, while debug's enabled defaults to false.
     */
    private final ConfigProperty<Boolean> benchmarkEnabled = new ConfigProperty<>("enabled", true, "Enable /solnoto benchmark command", Boolean.class);
    /**
     * Bounded 3..60: a parsed 1 becomes 3 and 90 becomes 60.
     */
    private final ConfigProperty<Integer> benchmarkDurationSeconds = new ConfigProperty<>("duration_seconds", 10, "Duration of benchmark run in seconds", Integer.class, 3, 60);

    public SolnoToConfig() {
        // Field initializers have already built every property and category before this body runs;
        // this call only links them into the map. getCategories and the serializer see an empty
        // map without it.
        registerCategories();
    }

    private void registerCategories() {
        // General category
        ConfigCategory generalCat = new ConfigCategory("general", "General mod configuration");
        generalCat.addProperty(preset);
        categories.put("general", generalCat);

        // Adding order inside each category is the order its keys appear in the written file.
        renderingCat.addProperty(renderFrustumCulling);
        renderingCat.addProperty(renderOcclusionCulling);
        renderingCat.addProperty(renderBlockFaceCulling);
        renderingCat.addProperty(renderMeshCaching);
        renderingCat.addProperty(renderReduceDrawCalls);
        renderingCat.addProperty(renderFastVboUploads);
        renderingCat.addProperty(renderParticleOptimizations);
        categories.put("rendering", renderingCat);

        chunksCat.addProperty(chunkAsyncRebuild);
        chunksCat.addProperty(chunkWorkerThreads);
        chunksCat.addProperty(chunkPriorityDistanceSorting);
        chunksCat.addProperty(chunkCancelStaleTasks);
        chunksCat.addProperty(chunkDeduplicateRebuilds);
        categories.put("chunks", chunksCat);

        entitiesCat.addProperty(entityTickThrottling);
        entitiesCat.addProperty(entityPathfindingCache);
        entitiesCat.addProperty(entitySpatialCollision);
        categories.put("entities", entitiesCat);

        memoryCat.addProperty(memObjectPooling);
        memoryCat.addProperty(memDirectBufferRecycling);
        memoryCat.addProperty(memBoundedCacheLimits);
        categories.put("memory", memoryCat);

        worldCat.addProperty(worldRedstoneOptimizations);
        worldCat.addProperty(worldBlockUpdateThrottling);
        categories.put("world", worldCat);

        lightingCat.addProperty(lightBatchedUpdates);
        categories.put("lighting", lightingCat);

        threadingCat.addProperty(threadingAdaptiveThreadPool);
        threadingCat.addProperty(threadingMaxWorkerThreads);
        categories.put("threading", threadingCat);

        compatCat.addProperty(compatAutoConflictDetection);
        compatCat.addProperty(compatOptifineInterop);
        compatCat.addProperty(compatSodiumInterop);
        compatCat.addProperty(compatShaderCompatibility);
        categories.put("compatibility", compatCat);

        debugCat.addProperty(debugEnabled);
        debugCat.addProperty(debugShowPerformanceHud);
        debugCat.addProperty(debugLogModConflicts);
        categories.put("debug", debugCat);

        benchmarkCat.addProperty(benchmarkEnabled);
        benchmarkCat.addProperty(benchmarkDurationSeconds);
        // Registered last, so benchmark is the final section in the written file.
        categories.put("benchmark", benchmarkCat);
    }

    /**
     * Stores the preset name and sets the toggles belonging to that preset.
     */
    public void applyPreset(PerformancePreset preset) {
        // Stores the enum constant's name, e.g. BALANCED, in place of the default text Balanced.
        // getPreset turns the stored text back into a constant through
        // PerformancePreset.fromString.
        this.preset.set(preset.name());

        // Each case sets only the toggles it names, and the rest keep what they held. Applying
        // CONSERVATIVE after BALANCED, for example, leaves block_face_culling, reduce_draw_calls
        // and the others it does not name still true. The compatibility, debug, benchmark and
        // threading settings and worker_threads are never changed here.
        switch (preset) {
            // Turns off occlusion culling, mesh caching, async rebuild, tick throttling, redstone
            // optimizations and batched lighting, while keeping frustum culling and object pooling
            // on.
            case CONSERVATIVE:
                renderFrustumCulling.set(true);
                renderOcclusionCulling.set(false);
                renderMeshCaching.set(false);
                chunkAsyncRebuild.set(false);
                entityTickThrottling.set(false);
                memObjectPooling.set(true);
                worldRedstoneOptimizations.set(false);
                lightBatchedUpdates.set(false);
                break;
            // Turns on sixteen toggles and leaves priority sorting, stale-task cancelling, rebuild
            // deduplication and bounded cache limits as they were.
            case BALANCED:
                renderFrustumCulling.set(true);
                renderOcclusionCulling.set(true);
                renderBlockFaceCulling.set(true);
                renderMeshCaching.set(true);
                renderReduceDrawCalls.set(true);
                renderFastVboUploads.set(true);
                renderParticleOptimizations.set(true);
                chunkAsyncRebuild.set(true);
                entityTickThrottling.set(true);
                entityPathfindingCache.set(true);
                entitySpatialCollision.set(true);
                memObjectPooling.set(true);
                memDirectBufferRecycling.set(true);
                worldRedstoneOptimizations.set(true);
                worldBlockUpdateThrottling.set(true);
                lightBatchedUpdates.set(true);
                break;
            // AGGRESSIVE and EXTREME share one branch and produce identical settings, turning on
            // twenty toggles: everything BALANCED sets plus the four it leaves alone.
            case AGGRESSIVE:
            case EXTREME:
                renderFrustumCulling.set(true);
                renderOcclusionCulling.set(true);
                renderBlockFaceCulling.set(true);
                renderMeshCaching.set(true);
                renderReduceDrawCalls.set(true);
                renderFastVboUploads.set(true);
                renderParticleOptimizations.set(true);
                chunkAsyncRebuild.set(true);
                chunkPriorityDistanceSorting.set(true);
                chunkCancelStaleTasks.set(true);
                chunkDeduplicateRebuilds.set(true);
                entityTickThrottling.set(true);
                entityPathfindingCache.set(true);
                entitySpatialCollision.set(true);
                memObjectPooling.set(true);
                memDirectBufferRecycling.set(true);
                memBoundedCacheLimits.set(true);
                worldRedstoneOptimizations.set(true);
                worldBlockUpdateThrottling.set(true);
                lightBatchedUpdates.set(true);
                break;
            // Any other constant still has its name recorded above but changes no toggle.
            default:
                break;
        }
    }

    /**
     * Checks if a module is permitted to be enabled; unknown modules are always enabled.
     */
    public boolean isModuleEnabled(String module) {
        // Render counts as enabled when either culling toggle is on. Each other known module maps
        // to exactly one toggle.
        if ("render".equals(module)) return renderFrustumCulling.get() || renderOcclusionCulling.get();
        if ("chunks".equals(module)) return chunkAsyncRebuild.get();
        if ("entities".equals(module)) return entityTickThrottling.get();
        if ("memory".equals(module)) return memObjectPooling.get();
        if ("world".equals(module)) return worldRedstoneOptimizations.get();
        if ("lighting".equals(module)) return lightBatchedUpdates.get();
        // Unrecognised names fall through to true, and so does null, since equals on a literal
        // returns false for it.
        return true;
    }

    /**
     * A read-only view over the live map; the categories and properties inside it can still be
     * changed.
     */
    public Map<String, ConfigCategory> getCategories() {
        return Collections.unmodifiableMap(categories);
    }

    public PerformancePreset getPreset() {
        // The stored text may be the default Balanced, a constant name written by applyPreset, or
        // whatever the file supplied.
        return PerformancePreset.fromString(preset.get());
    }

    /**
     * These getters unbox the stored Boolean or Integer, returning the current value after any
     * preset or file load.
     */
    public boolean isRenderingFrustumCullingEnabled() { return renderFrustumCulling.get(); }
    public boolean isRenderingOcclusionCullingEnabled() { return renderOcclusionCulling.get(); }
    public boolean isRenderingBlockFaceCullingEnabled() { return renderBlockFaceCulling.get(); }
    public boolean isRenderingMeshCachingEnabled() { return renderMeshCaching.get(); }
    public boolean isRenderingParticleOptimizationsEnabled() { return renderParticleOptimizations.get(); }

    public boolean isChunkAsyncRebuildEnabled() { return chunkAsyncRebuild.get(); }
    /**
     * Returns the clamped value as stored, including 0.
     */
    public int getChunkWorkerThreads() { return chunkWorkerThreads.get(); }

    public boolean isEntityTickThrottlingEnabled() { return entityTickThrottling.get(); }

    public boolean isMemoryObjectPoolingEnabled() { return memObjectPooling.get(); }

    public boolean isWorldRedstoneOptimizationsEnabled() { return worldRedstoneOptimizations.get(); }
    public boolean isWorldBlockUpdateThrottlingEnabled() { return worldBlockUpdateThrottling.get(); }

    public boolean isLightingBatchedUpdatesEnabled() { return lightBatchedUpdates.get(); }

    public boolean isAutoConflictDetectionEnabled() { return compatAutoConflictDetection.get(); }

    public boolean isPerformanceHudEnabled() { return debugShowPerformanceHud.get(); }

    public boolean isBenchmarkEnabled() { return benchmarkEnabled.get(); }
    /**
     * Always within 3..60, since the default 10 lies in range and every set clamps.
     */
    public int getBenchmarkDurationSeconds() { return benchmarkDurationSeconds.get(); }
}
