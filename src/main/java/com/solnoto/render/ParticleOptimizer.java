/*
 * Screens particles before processing by a global count cap and a maximum distance from the
 * camera. The count is kept by callers through increment and decrement, and resetFrame zeroes it.
 * Distances are compared squared so no square root is needed.
 */
package com.solnoto.render;

import com.solnoto.math.FastMath;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Culls particle effects by active particle count and distance from the
 * camera.
 */
public final class ParticleOptimizer {
  private final AtomicInteger activeParticleCount = new AtomicInteger(0);
  private volatile int maxParticles = 4000;
  /**
   * Stored squared: 48 * 48 = 2304.
   */
  private volatile double maxParticleDistanceSq = 48.0 * 48.0; // 48 blocks far cull
  private volatile boolean enabled = true;

  public ParticleOptimizer() {
  }

  /**
   * Tests if a particle should be processed or culled.
   * @param px particle x position.
   * @param py particle y position.
   * @param pz particle z position.
   * @param cx camera x position.
   * @param cy camera y position.
   * @param cz camera z position.
   * @return true if particle should proceed with processing/rendering.
   */
  public boolean shouldProcessParticle(double px, double py, double pz,
                                       double cx, double cy, double cz) {
    if (!enabled) {
      return true;
    }

    // Limit total active particle count
    if (activeParticleCount.get() >= maxParticles) {
      return false;
    }

    // Distance-based far plane culling
    double distSq = FastMath.distanceSq3D(px - cx, py - cy, pz - cz);
    // A particle at offset (30, 0, 40) has squared distance 2500, above 2304, so it is culled at
    // the default 48-block range.
    return distSq <= maxParticleDistanceSq;
  }

  /**
   * shouldProcessParticle never changes the count, so callers must increment it for each accepted
   * particle or the cap never triggers.
   */
  public void incrementParticleCount() {
    activeParticleCount.incrementAndGet();
  }

  public void decrementParticleCount() {
    // Floors at zero, so extra decrements cannot drive the count negative.
    activeParticleCount.updateAndGet(n -> Math.max(0, n - 1));
  }

  public void resetFrame() {
    activeParticleCount.set(0);
  }

  public int getActiveParticleCount() {
    return activeParticleCount.get();
  }

  public void setMaxParticles(int max) {
    this.maxParticles = max;
  }

  public void setMaxDistance(double blocks) {
    // Squared on store to match the squared comparison: passing 32 stores 1024.
    this.maxParticleDistanceSq = blocks * blocks;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
