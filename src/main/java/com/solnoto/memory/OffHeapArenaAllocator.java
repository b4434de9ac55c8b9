package com.solnoto.memory;

import java.nio.ByteBuffer;

/**
 * One direct (off-heap) ByteBuffer arena for per-frame scratch memory.
 */
public final class OffHeapArenaAllocator {
    private static final int ARENA_BYTES = 256 * 1024;

    private final ByteBuffer arena = ByteBuffer.allocateDirect(ARENA_BYTES);

    /**
     * Rewinds the arena to empty; memory handed out before is reused from the start.
     */
    public void reset() {
        arena.clear();
    }
}
