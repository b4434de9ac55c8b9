package com.solnoto.chunks;

/**
 * Palette-based 16x16x16 section storage with bit-packed entries.
 */
public final class FastBitPackedSection {
    public static final int SECTION_VOXELS = 16 * 16 * 16; // 4096

    private final short[] palette;
    private final long[] data;
    private final int bitsPerEntry;
    private final int entriesPerLong;
    private final long entryMask;
    private int paletteSize;

    public FastBitPackedSection(int minBitsPerEntry) {
        // Entries use at least 4 bits, so the palette always holds at least 16 states.
        this.bitsPerEntry = Math.max(4, minBitsPerEntry);
        this.entryMask = (1L << bitsPerEntry) - 1;
        // Entries never straddle two longs; with 5 bits, 12 entries fit and 4 bits of each long
        // stay unused.
        this.entriesPerLong = 64 / bitsPerEntry;
        
        // Ceiling division, e.g. 5 bits gives 4096 / 12 rounded up to 342 longs.
        int totalLongs = (SECTION_VOXELS + entriesPerLong - 1) / entriesPerLong;
        this.data = new long[totalLongs];
        this.palette = new short[1 << bitsPerEntry];
        // Slot 0 holds state 0, the empty state, so unset voxels read as empty.
        this.paletteSize = 1;
    }

    public static int getVoxelIndex(int x, int y, int z) {
        // Layout is Y-major then Z then X; coordinates are masked to 0..15, so out-of-range values
        // wrap into the section.
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    /**
     * Retrieves block state ID at local indices.
     */
    public int get(int x, int y, int z) {
        int index = getVoxelIndex(x, y, z);
        int longIndex = index / entriesPerLong;
        int offset = index % entriesPerLong;
        
        long block = data[longIndex];
        // Unset voxels read palette index 0, which always holds state 0.
        int paletteIdx = (int) ((block >>> (offset * bitsPerEntry)) & entryMask);
        return palette[paletteIdx];
    }

    /**
     * Sets block state ID at local indices, managing palette index allocations dynamically.
     */
    public void set(int x, int y, int z, short stateId) {
        int paletteIdx = getOrAddPaletteIndex(stateId);
        int index = getVoxelIndex(x, y, z);
        int longIndex = index / entriesPerLong;
        int offset = index % entriesPerLong;

        long block = data[longIndex];
        long clearedBlock = block & ~(entryMask << (offset * bitsPerEntry));
        // Clears the old entry's bits before ORing in the new index so stale bits cannot merge.
        data[longIndex] = clearedBlock | ((paletteIdx & entryMask) << (offset * bitsPerEntry));
    }

    private int getOrAddPaletteIndex(short stateId) {
        // Linear search; cost grows with palette size, up to 1 << bitsPerEntry comparisons.
        for (int i = 0; i < paletteSize; i++) {
            if (palette[i] == stateId) return i;
        }
        if (paletteSize < palette.length) {
            palette[paletteSize] = stateId;
            return paletteSize++;
        }
        // Once full, unknown states are stored as index 0 and read back as whatever state occupies
        // that slot.
        return 0; // Palette full: fall back to index 0
    }

    public int getMemorySizeInBytes() {
        // Approximate: long data, short palette, plus a fixed 32-byte estimate for object
        // overhead.
        return data.length * 8 + palette.length * 2 + 32;
    }
}
