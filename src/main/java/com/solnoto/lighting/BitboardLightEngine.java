/*
 * Holds one 16x16x16 section as an opacity bitboard plus a 4-bit light level per block, and
 * spreads light along single x rows. setOpaque and setLight fill the section, propagateScanline
 * pushes light from lower to higher x within one y/z row, and clear resets both arrays for reuse.
 * All coordinates must be in 0..15; larger values index the wrong row or fall outside the arrays.
 */
package com.solnoto.lighting;

/**
 * Bitboard-style lighting calculation using long bitmasks.
 * Represents opaque blocks per horizontal slice as a 16-bit (for 16 columns) bitmask.
 * Opacity checks during propagation are done via bitwise operations.
 */
public final class BitboardLightEngine {

    private static final int SECTION_SIZE = 16;

    // Opaque bitboard: each long = one column of 16 blocks (bits 0-15)
    // Index: y * 16 + z -> bitmask where bit x = 1 if block (x, y, z) is opaque
    private final long[] opacityBitboard = new long[SECTION_SIZE * SECTION_SIZE];

    // Light levels: byte array packed as (y << 8) | (z << 4) | x
    private final byte[] lightArray = new byte[SECTION_SIZE * SECTION_SIZE * SECTION_SIZE];

    public void setOpaque(int x, int y, int z, boolean opaque) {
        int idx = y * SECTION_SIZE + z;
        if (opaque) {
            // Only bits 0 to 15 of each long are used, one per x position.
            opacityBitboard[idx] |= (1L << x);
        } else {
            opacityBitboard[idx] &= ~(1L << x);
        }
    }

    public boolean isOpaque(int x, int y, int z) {
        int idx = y * SECTION_SIZE + z;
        return (opacityBitboard[idx] & (1L << x)) != 0;
    }

    public void setLight(int x, int y, int z, int level) {
        // Levels are masked to 0..15 when written, so a level of 17 is stored as 1.
        lightArray[(y << 8) | (z << 4) | x] = (byte) (level & 0xF);
    }

    public int getLight(int x, int y, int z) {
        return lightArray[(y << 8) | (z << 4) | x] & 0xF;
    }

    /**
     * Propagate light along a horizontal scanline using bitwise opacity checks.
     * Light spreads from each cell to the next non-opaque cell along x, losing one level per step.
     */
    public void propagateScanline(int y, int z) {
        long opaque = opacityBitboard[y * SECTION_SIZE + z];
        // Only the low 16 bits matter, so the bits above x 15 are cleared from the inverted mask.
        long transparent = ~opaque & 0xFFFFL;

        int baseIdx = (y << 8) | (z << 4);

        // Left-to-right propagation
        for (int x = 0; x < 15; x++) {
            // Only the receiving cell's opacity is checked, and an opaque cell is never written.
            if ((transparent & (1L << (x + 1))) != 0) {
                int src = lightArray[baseIdx + x] & 0xF;
                int dst = lightArray[baseIdx + x + 1] & 0xF;
                // Light only ever rises here: a cell already at or above src minus 1 is left as it
                // is, and a source of 0 changes nothing.
                if (src - 1 > dst) {
                    lightArray[baseIdx + x + 1] = (byte) (src - 1);
                }
            }
        }
    }

    public void clear() {
        for (int i = 0; i < opacityBitboard.length; i++) opacityBitboard[i] = 0;
        for (int i = 0; i < lightArray.length; i++) lightArray[i] = 0;
    }
}
