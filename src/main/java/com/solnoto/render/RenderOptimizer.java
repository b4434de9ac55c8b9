/*
 * Builds and owns the frustum culler, occlusion culler, mesh cache, batching pipeline and particle
 * optimizer, and switches them as one module. init, enable and onConfigReload copy the culling and
 * particle switches from configuration while the module is enabled; disable turns them off. Each
 * render tick, while enabled, clears the batching state so bindings are treated as unknown at the
 * start of the frame.
 */
package com.solnoto.render;

import com.solnoto.api.IOptimizationModule;
import com.solnoto.api.OptimizationContext;

/**
 * Main orchestrator for the rendering pipeline optimizations.
 */
public class RenderOptimizer implements IOptimizationModule {
  public static final String MODULE_ID = "render";

  private final FrustumCuller frustumCuller = new FrustumCuller();
  private final OcclusionCuller occlusionCuller = new OcclusionCuller();
  private final MeshCache meshCache = new MeshCache();
  private final BatchingPipeline batchingPipeline = new BatchingPipeline();
  private final ParticleOptimizer particleOptimizer = new ParticleOptimizer();

  private OptimizationContext context;
  private volatile boolean enabled = true;
  private volatile boolean occlusionYielded;

  public RenderOptimizer() {
  }

  @Override
  public String getId() {
    return MODULE_ID;
  }

  @Override
  public String getName() {
    return "Rendering Pipeline Optimization";
  }

  @Override
  public void init(OptimizationContext context) {
    // The context must be stored before applyConfig runs, since applyConfig reads settings through
    // it.
    this.context = context;
    applyConfig();
  }

  @Override
  public void enable() {
    // Turns on frustum, occlusion and particle handling as the configuration says.
    this.enabled = true;
    applyConfig();
  }

  @Override
  public void disable() {
    this.enabled = false;
    frustumCuller.setEnabled(false);
    occlusionCuller.setEnabled(false);
    particleOptimizer.setEnabled(false);
    // Disabling also drops every cached mesh and the batching bindings, so re-enabling starts from
    // empty state.
    meshCache.clear();
    batchingPipeline.reset();
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void onRenderTick(float partialTick) {
    // Skipping the reset while disabled is harmless, because disable() already reset the batching
    // pipeline.
    if (!enabled) {
      return;
    }
    // Reset frame states at start of frame
    batchingPipeline.reset();
  }

  @Override
  public void onConfigReload() {
    applyConfig();
  }

  private void applyConfig() {
    // Before init, or with no config, this does nothing and the parts keep their current switches.
    // A disabled module keeps them off, and a yielded occlusion culler stays off.
    if (context != null && context.getConfig() != null) {
      frustumCuller.setEnabled(enabled && context.getConfig().isRenderingFrustumCullingEnabled());
      occlusionCuller.setEnabled(enabled && !occlusionYielded && context.getConfig().isRenderingOcclusionCullingEnabled());
      particleOptimizer.setEnabled(enabled && context.getConfig().isRenderingParticleOptimizationsEnabled());
    }
  }

  /**
   * Turns the occlusion culler off for good, for a renderer that handles occlusion itself.
   */
  public void yieldOcclusionCulling() {
    occlusionYielded = true;
    occlusionCuller.setEnabled(false);
  }

  public FrustumCuller getFrustumCuller() {
    return frustumCuller;
  }

  public OcclusionCuller getOcclusionCuller() {
    return occlusionCuller;
  }

  public MeshCache getMeshCache() {
    return meshCache;
  }

  public BatchingPipeline getBatchingPipeline() {
    return batchingPipeline;
  }

  public ParticleOptimizer getParticleOptimizer() {
    return particleOptimizer;
  }
}
