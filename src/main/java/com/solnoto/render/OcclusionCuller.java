/*
 * Keeps a coarse 128 by 64 screen depth buffer in which opaque rectangles are drawn at their
 * nearest depth. Other rectangles are then tested against it. Callers clear it, rasterize
 * occluders, then query isOccluded, because tests only see occluders drawn since the last clear.
 * Turning it off makes rasterizing a no-op and every test report visible.
 */
package com.solnoto.render;

import java.util.Arrays;

/**
 * Culls chunks and heavy structural features that are entirely hidden behind
 * foreground
 * geometry using a software-based coarse occlusion depth rasterizer.
 */
public final class OcclusionCuller {

  // Fixed resolution depth buffer for coarse rasterization (128x64).
  private static final int BUFFER_WIDTH = 128;
  private static final int BUFFER_HEIGHT = 64;

  /**
   * Row-major, 8192 floats; pixel (x, y) lives at y * 128 + x.
   */
  private final float[] depthBuffer = new float[BUFFER_WIDTH * BUFFER_HEIGHT];
  private volatile boolean enabled = true;

  public OcclusionCuller() {
    clear();
  }

  /**
   * Resets the software depth buffer to maximum depth values.
   */
  public void clear() {
    // 1.0 is the farthest depth, so a fresh buffer hides nothing whose nearest depth is 1.0 or
    // less.
    Arrays.fill(depthBuffer, 1.0f);
  }

  /**
   * Rasterizes an opaque object occupying a screen space bounding region.
   * 
   * @param minX smallest X coordinate (0-127).
   * @param minY smallest Y coordinate (0-63).
   * @param maxX largest X coordinate (0-127).
   * @param maxY largest Y coordinate (0-63).
   * @param depth normalized depth of closest point (0.0 to 1.0).
   */
  public void rasterizeOccluder(int minX, int minY, int maxX, int maxY, float depth) {
    if (!enabled) {
      return;
    }

    // Coordinates are clamped to the buffer edges, for example minX -5 becomes 0 and maxX 200
    // becomes 127.
    int sx0 = Math.max(0, Math.min(BUFFER_WIDTH - 1, minX));
    int sx1 = Math.max(0, Math.min(BUFFER_WIDTH - 1, maxX));
    int sy0 = Math.max(0, Math.min(BUFFER_HEIGHT - 1, minY));
    int sy1 = Math.max(0, Math.min(BUFFER_HEIGHT - 1, maxY));

    for (int y = sy0; y <= sy1; y++) {
      int rowOffset = y * BUFFER_WIDTH;
      for (int x = sx0; x <= sx1; x++) {
        int idx = rowOffset + x;
        // Each pixel keeps the nearest depth drawn so far: drawing 0.4 then 0.6 over a pixel
        // leaves 0.4.
        if (depth < depthBuffer[idx]) {
          depthBuffer[idx] = depth;
        }
      }
    }
  }

  /**
   * Tests if an object is hidden behind previously rasterized occluders.
   * 
   * @param minX       minimum X coordinate.
   * @param minY       minimum Y coordinate.
   * @param maxX       maximum X coordinate.
   * @param maxY       maximum Y coordinate.
   * @param nearestDepth nearest point depth (normalized range 0.0 to 1.0).
   * @return true if fully occluded by existing geometry, false otherwise.
   */
  public boolean isOccluded(int minX, int minY, int maxX, int maxY, float nearestDepth) {
    if (!enabled) {
      return false;
    }

    int sx0 = Math.max(0, Math.min(BUFFER_WIDTH - 1, minX));
    int sx1 = Math.max(0, Math.min(BUFFER_WIDTH - 1, maxX));
    int sy0 = Math.max(0, Math.min(BUFFER_HEIGHT - 1, minY));
    int sy1 = Math.max(0, Math.min(BUFFER_HEIGHT - 1, maxY));

    for (int y = sy0; y <= sy1; y++) {
      int rowOffset = y * BUFFER_WIDTH;
      for (int x = sx0; x <= sx1; x++) {
        // Hidden only if even its nearest point is farther than the stored depth at every pixel:
        // nearestDepth 0.5 against stored 0.4 passes a pixel, against 0.5 it does not.
        if (nearestDepth <= depthBuffer[rowOffset + x]) {
          // Found a pixel where the object is not behind the stored occluder depth
          return false;
        }
      }
    }

    // Reached only when no pixel in the clamped region let the object through.
    return true; // Fully occluded
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
