/*
 * Remembers the last texture, program and depth-test state it was asked about and reports whether
 * a new request differs. Callers can then skip redundant state changes. Each check both tests and
 * records the new value, so one call per actual change is expected. Batched draws add to running
 * vertex and call totals that reset() leaves intact.
 */
package com.solnoto.render;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tracks bound texture, program and depth-test state to skip redundant
 * state changes, and counts batched draw calls and vertices.
 */
public final class BatchingPipeline {
  private final AtomicInteger currentBatchSize = new AtomicInteger(0);
  private final AtomicLong totalBatchedVertices = new AtomicLong(0);
  private final AtomicLong drawCallsSaved = new AtomicLong(0);
  /**
   * -1 means nothing is known to be bound, so the first check after construction or reset reports
   * a change for any other id.
   */
  private int lastBoundTexture = -1;
  private int lastBoundProgram = -1;
  private boolean depthTestEnabled = true;

  /**
   * Checks if a texture rebind is required.
   * 
   * @param textureId target texture.
   * @return true if rebind is needed, false if identical to current bound
   *         texture.
   */
  public boolean checkTextureState(int textureId) {
    // Asking for texture 7 twice in a row returns true then false; asking for 7, 3, 7 returns true
    // each time.
    if (textureId != lastBoundTexture) {
      lastBoundTexture = textureId;
      return true;
    }
    return false;
  }

  /**
   * Checks if program switching is required.
   */
  public boolean checkProgramState(int programId) {
    if (programId != lastBoundProgram) {
      lastBoundProgram = programId;
      return true;
    }
    return false;
  }

  /**
   * Checks if depth test enablement needs update.
   */
  public boolean checkDepthTestState(boolean enabled) {
    // Depth test starts as enabled, so checkDepthTestState(true) right after reset returns false.
    if (enabled != depthTestEnabled) {
      depthTestEnabled = enabled;
      return true;
    }
    return false;
  }

  /**
   * Tracks vertex counts sent in a batch.
   */
  public void recordBatchedDraw(int vertices) {
    // Each call counts as one saved draw call, regardless of how many vertices it adds.
    currentBatchSize.addAndGet(vertices);
    totalBatchedVertices.addAndGet(vertices);
    drawCallsSaved.incrementAndGet();
  }

  /**
   * Resets the current batch size.
   */
  public void flushBatch() {
    currentBatchSize.set(0);
  }

  /**
   * Clears only the per-frame binding state and batch size; totalBatchedVertices and
   * drawCallsSaved keep growing across resets.
   */
  public void reset() {
    lastBoundTexture = -1;
    lastBoundProgram = -1;
    depthTestEnabled = true;
    currentBatchSize.set(0);
  }

  public long getDrawCallsSaved() {
    return drawCallsSaved.get();
  }
}
