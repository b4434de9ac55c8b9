/*
 * Merges runs of equal, non-zero block ids in a 16 by 16 slice into rectangles, cutting the number
 * of quads to draw. It scans the slice row by row. From each uncovered non-zero cell it grows as
 * wide as the row allows, then as tall as every column stays equal. It then clears the covered
 * cells and records the rectangle.
 */
package com.solnoto.render;

/**
 * Greedy meshing algorithm to aggregate coplanar faces into the largest
 * possible quads,
 * lowering vertex counts and reducing the overall vertex buffer size.
 */
public final class GreedyMesher {

  private static final int CHUNK_SIZE = 16;

  /**
   * Working copy reused across calls, so one instance can mesh only one slice at a time.
   */
  private final int[] mask = new int[256];

  /**
   * Meshes a slice of blocks into large quads.
   * 
   * @param slice     flat array defining block IDs (size 16x16 = 256).
   * @param outQuads  pre-allocated array for generating quad coordinates [x, y,
   *                  width, height, blockId].
   * @return number of quads generated.
   */
  public int meshSlice(int[] slice, int[][] outQuads) {
    // Copying first leaves the caller's slice unchanged; slice must hold at least 256 entries.
    System.arraycopy(slice, 0, mask, 0, 256);

    int quadCount = 0;

    for (int y = 0; y < CHUNK_SIZE; y++) {
      for (int x = 0; x < CHUNK_SIZE;) {
        int idx = y * CHUNK_SIZE + x;
        int blockId = mask[idx];

        // Id 0 counts as empty and is never emitted.
        if (blockId == 0) {
          x++;
          continue;
        }

        // Try expand horizontally (width)
        int width = 1;
        while (x + width < CHUNK_SIZE && mask[y * CHUNK_SIZE + (x + width)] == blockId) {
          width++;
        }

        // Try expand vertically (height)
        int height = 1;
        boolean expandedY = true;
        // Example: ids 5 at x 0-3 in rows 0 and 1, and at x 0-2 in row 2, give width 4, then
        // height 2, because row 2 breaks at x 3.
        while (y + height < CHUNK_SIZE && expandedY) {
          for (int w = 0; w < width; w++) {
            if (mask[(y + height) * CHUNK_SIZE + (x + w)] != blockId) {
              expandedY = false;
              break;
            }
          }
          if (expandedY) {
            height++;
          }
        }

        // Clear flags in mask
        for (int h = 0; h < height; h++) {
          // Zeroing covered cells keeps later rows from starting another quad inside this
          // rectangle.
          for (int w = 0; w < width; w++) {
            mask[(y + h) * CHUNK_SIZE + (x + w)] = 0;
          }
        }

        // Store result
        if (quadCount < outQuads.length) {
          // Once outQuads is full, further rectangles are still cleared from the mask but not
          // stored, so the return value never exceeds outQuads.length. Each row needs at least 5
          // entries.
          outQuads[quadCount][0] = x;
          outQuads[quadCount][1] = y;
          outQuads[quadCount][2] = width;
          outQuads[quadCount][3] = height;
          outQuads[quadCount][4] = blockId;
          quadCount++;
        }

        // Skips past the emitted width, since those cells in this row are now zero.
        x += width;
      }
    }

    return quadCount;
  }
}
