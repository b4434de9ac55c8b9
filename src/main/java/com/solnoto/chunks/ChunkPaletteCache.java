package com.solnoto.chunks;

import com.solnoto.memory.CompactLongLongHashMap;

/**
 * Cache mapping block state IDs to precomputed property flags.
 */
public final class ChunkPaletteCache {
    // State properties bitmask flags definitions
    public static final long FLAG_OPAQUE_FULL_CUBE = 1L << 0;
    public static final long FLAG_TRANSPARENT = 1L << 1;
    public static final long FLAG_HAS_TILE_ENTITY = 1L << 2;
    public static final long FLAG_EMITS_LIGHT = 1L << 3;
    public static final long FLAG_ANIMATED_TEXTURE = 1L << 4;

    // Maps block state ID -> custom flags field
    private final CompactLongLongHashMap cache = new CompactLongLongHashMap(1024);

    public void registerStateFlags(long stateId, long flags) {
        cache.put(stateId, flags);
    }

    public long getStateFlags(long stateId) {
        return cache.get(stateId);
    }

    /**
     * Both flag tests read whatever get returns for an unregistered ID and treat it as a flag
     * field.
     */
    public boolean isOpaqueFullCube(long stateId) {
        return (cache.get(stateId) & FLAG_OPAQUE_FULL_CUBE) != 0;
    }

    public boolean isTransparent(long stateId) {
        return (cache.get(stateId) & FLAG_TRANSPARENT) != 0;
    }

    public void clear() {
        cache.clear();
    }
}
