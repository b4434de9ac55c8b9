/*
 * Counts how many chunk sections and entity boxes are tested against the view frustum and how many
 * are culled, delegating the geometry to FrustumCullingMath. Planes must be set through
 * updateFrustum or setPlanes before tests are meaningful. Every test then uses the most recently
 * set planes. Turning it off makes every test pass without touching the counters.
 */
package com.solnoto.render;

import com.solnoto.math.FrustumCullingMath;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Wrapper around core FrustumCullingMath. Maintains optimization state and maps
 * mathematical test results to render skipping decisions.
 */
public final class FrustumCuller {
  private final FrustumCullingMath math = new FrustumCullingMath();
  private final AtomicLong chunksTested = new AtomicLong();
  private final AtomicLong chunksCulled = new AtomicLong();
  private final AtomicLong entitiesTested = new AtomicLong();
  private final AtomicLong entitiesCulled = new AtomicLong();
  private volatile boolean enabled = true;

  public FrustumCuller() {
  }

  /**
   * Updates current frustum coefficients from viewProjection matrix.
   */
  public void updateFrustum(float[] viewProjMatrix) {
    // Every later visibility test uses the planes set here or by setPlanes, whichever ran last.
    math.updateFromMatrix(viewProjMatrix);
  }

  /**
   * Sets frustum coefficient values directly.
   */
  public void setPlanes(float[][] planes) {
    math.setPlanes(planes);
  }

  /**
   * Determines if a 16x16x16 chunk section box is visible.
   * 
   * @param secX chunk section X coordinate.
   * @param secY chunk section Y coordinate.
   * @param secZ chunk section Z coordinate.
   * @return true if within frustum, false otherwise.
   */
  public boolean isSectionVisible(int secX, int secY, int secZ) {
    // Disabled tests return true and leave both chunk counters untouched.
    if (!enabled) {
      return true;
    }

    chunksTested.incrementAndGet();
    // Shifting by 4 multiplies by 16 and keeps sign, so section -2 spans block coordinates -32 to
    // -16.
    float minX = secX << 4;
    float minY = secY << 4;
    float minZ = secZ << 4;
    float maxX = minX + 16.0f;
    float maxY = minY + 16.0f;
    float maxZ = minZ + 16.0f;

    boolean visible = math.isBoxInFrustum(minX, minY, minZ, maxX, maxY, maxZ);
    if (!visible) {
      chunksCulled.incrementAndGet();
    }
    return visible;
  }

  /**
   * Determines if an entity bounding box is visible.
   */
  public boolean isEntityVisible(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    if (!enabled) {
      return true;
    }

    entitiesTested.incrementAndGet();
    // The double-valued bounds go straight to the math object without being converted to float
    // here.
    boolean visible = math.isBoxInFrustum(minX, minY, minZ, maxX, maxY, maxZ);
    if (!visible) {
      entitiesCulled.incrementAndGet();
    }
    return visible;
  }

  /**
   * Determines if a block coordinate is visible.
   */
  public boolean isBlockVisible(int x, int y, int z) {
    if (!enabled) {
      return true;
    }
    // Tests a one-block box from (x, y, z) to (x+1, y+1, z+1) and updates no counters.
    return math.isBoxInFrustum((float) x, (float) y, (float) z, (float) x + 1, (float) y + 1, (float) z + 1);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public long getChunksTested() {
    return chunksTested.get();
  }

  public long getChunksCulled() {
    return chunksCulled.get();
  }

  public long getEntitiesTested() {
    return entitiesTested.get();
  }

  public long getEntitiesCulled() {
    return entitiesCulled.get();
  }

  /**
   * Zeroes all four counters; enabled state and frustum planes are unchanged.
   */
  public void resetMetrics() {
    chunksTested.set(0);
    chunksCulled.set(0);
    entitiesTested.set(0);
    entitiesCulled.set(0);
  }
}
