package com.solnoto.memory;

import com.solnoto.api.OptimizationContext;

/**
 * Releases native buffers through the running context's version adapter.
 */
public final class NativeBufferManager {

    private NativeBufferManager() {
    }

    /**
     * Does nothing while no context is published.
     */
    public static void purge() {
        OptimizationContext context = OptimizationContext.getInstance();
        if (context != null) {
            context.getAdapter().purgeNativeBuffers();
        }
    }
}
