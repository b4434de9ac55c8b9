/*
 * Decides per entity whether to draw it, based on distance to the camera and an optional
 * caller-supplied occlusion test. Entities near the camera are always kept, farther ones are
 * dropped only if the predicate reports them hidden. Every call adds to exactly one of the two
 * counters, which resetMetrics clears.
 */
package com.solnoto.render;

import com.solnoto.math.FastMath;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Culls entities that are completely blocked by opaque surfaces.
 * Uses distance checks and a caller-supplied occlusion predicate.
 */
public final class EntityOcclusionCuller {
  private final AtomicLong entitiesOccluded = new AtomicLong(0);
  private final AtomicLong entitiesRendered = new AtomicLong(0);
  private volatile boolean enabled = true;

  /**
   * Receives the entity position first and the camera position second, the reverse of
   * isEntityVisible's parameter order.
   */
  @FunctionalInterface
  public interface OcclusionPredicate {
    boolean isOccluded(double ex, double ey, double ez, double cx, double cy, double cz);
  }

  /**
   * Checks if an entity is occluded by block faces.
   * @param cameraX camera x coord.
   * @param cameraY camera y coord.
   * @param cameraZ camera z coord.
   * @param entityX entity center x coord.
   * @param entityY entity center y coord.
   * @param entityZ entity center z coord.
   * @return true if entity is visible, false if occluded.
   */
  public boolean isEntityVisible(double cameraX, double cameraY, double cameraZ,
                                 double entityX, double entityY, double entityZ,
                                 OcclusionPredicate predicate) {
    // When disabled every entity is kept, still counted as rendered.
    if (!enabled) {
      entitiesRendered.incrementAndGet();
      return true;
    }

    double distSq = FastMath.distanceSq3D(cameraX - entityX, cameraY - entityY, cameraZ - entityZ);
    
    // Close up entities should never be culled by distances/occlusion
    if (distSq < 16.0) { // Within 4 blocks
      // The 16.0 threshold is 4 squared, so entities within 4 units of the camera skip the
      // predicate entirely.
      entitiesRendered.incrementAndGet();
      return true;
    }

    // A null predicate means nothing farther away is ever occluded.
    if (predicate != null && predicate.isOccluded(entityX, entityY, entityZ, cameraX, cameraY, cameraZ)) {
      entitiesOccluded.incrementAndGet();
      return false;
    }

    entitiesRendered.incrementAndGet();
    return true;
  }

  public long getEntitiesOccluded() {
    return entitiesOccluded.get();
  }

  public long getEntitiesRendered() {
    return entitiesRendered.get();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void resetMetrics() {
    entitiesOccluded.set(0);
    entitiesRendered.set(0);
  }
}
