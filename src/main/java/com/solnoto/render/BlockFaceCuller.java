/*
 * Decides whether a block face needs to be in the mesh from flags about its neighbour. The offset
 * tables give, for each face index, the step to the neighbouring block on that side. Callers find
 * the neighbour this way and then ask shouldRenderFace.
 */
package com.solnoto.render;

/**
 * Performs block face culling based on neighbors to avoid rendering invisible
 * hidden faces between adjacent blocks.
 */
public final class BlockFaceCuller {

  /**
   * Face constants index the OFFSET arrays: FACE_WEST (4) selects (-1, 0, 0), FACE_UP (1) selects
   * (0, 1, 0).
   */
  public static final int FACE_DOWN = 0;
  public static final int FACE_UP = 1;
  public static final int FACE_NORTH = 2;
  public static final int FACE_SOUTH = 3;
  public static final int FACE_WEST = 4;
  public static final int FACE_EAST = 5;

  // Offset vectors for face culling: DOWN, UP, NORTH, SOUTH, WEST, EAST
  public static final int[] OFFSET_X = { 0, 0, 0, 0, -1, 1 };
  public static final int[] OFFSET_Y = { -1, 1, 0, 0, 0, 0 };
  public static final int[] OFFSET_Z = { 0, 0, -1, 1, 0, 0 };

  private BlockFaceCuller() {
  }

  /**
   * Determines whether a block face should be rendered.
   *
   * @param isSelfTransparent      boolean indicating if current block is
   *                               transparent/leaves.
   * @param isNeighbourTransparent boolean indicating if neighbor block is
   *                               transparent/leaves.
   * @param isNeighbourOpaque      boolean indicating if neighbor block is fully
   *                               opaque and non-transparent.
   * @param isSameBlockType        boolean indicating if both blocks are identical
   *                               (e.g. water next to water).
   * @return true if face should be included in the vertex buffer mesh.
   */
  public static boolean shouldRenderFace(boolean isSelfTransparent, boolean isNeighbourTransparent,
                                         boolean isNeighbourOpaque, boolean isSameBlockType) {
    // If the neighbor is a solid opaque block, hide the face.
    if (isNeighbourOpaque) {
      // An opaque neighbour hides the face even when the block types match.
      return false;
    }

    // If both are identical transparent blocks (e.g. leaves touching leaves), hide
    // the interior face.
    if (isNeighbourTransparent && isSameBlockType) {
      // Leaves beside leaves, passed as (true, true, false, true), returns false; the decision
      // depends only on the neighbour flags and type match.
      return false;
    }

    // Any other case draws the face, such as glass beside leaves (different types) or any block
    // beside a neighbour that is neither opaque nor transparent.
    return true;
  }
}
