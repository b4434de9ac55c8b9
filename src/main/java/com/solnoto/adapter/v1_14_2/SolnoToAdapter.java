/*
 * Reports fixed version strings and inspects the running game only through reflection, so no game
 * or Forge class is referenced at compile time. Environment and mod checks turn any failure into
 * false rather than throwing. Rendering hooks return fixed values, and log calls write prefixed
 * lines to standard output or error.
 */
package com.solnoto.adapter.v1_14_2;

import com.solnoto.api.IVersionAdapter;

/**
 * Adapter implementation for Minecraft 1.14.2 with Forge.
 * Contains version-specific API and logic for compatibility.
 */
public class SolnoToAdapter implements IVersionAdapter {

    private static final String MC_VERSION = "[1.14.2]";
    private static final String FORGE_VERSION = "26.0.63";

    @Override
    public String getMinecraftVersion() {
        return MC_VERSION;
    }

    @Override
    public String getForgeVersion() {
        return FORGE_VERSION;
    }

    @Override
    public boolean isClientEnvironment() {
        try {
            // Class.forName either returns a class or throws, so this is true exactly when the
            // client class can be loaded.
            return Class.forName("net.minecraft.client.Minecraft") != null;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean isModLoaded(String modId) {
        try {
            Class<?> modListClass = Class.forName("net.minecraftforge.fml.ModList");
            // get is invoked with a null receiver as a static method, and its result is the
            // instance on which isLoaded is called.
            Object modList = modListClass.getMethod("get").invoke(null);
            return (Boolean) modListClass.getMethod("isLoaded", String.class).invoke(modList, modId);
        } catch (Throwable t) {
            try {
                // Fall back to the Loader class when ModList is unavailable
                Class<?> loaderClass = Class.forName("net.minecraftforge.fml.common.Loader");
                // isModLoaded is called statically here; a missing class or method on both paths
                // ends in false.
                return (Boolean) loaderClass.getMethod("isModLoaded", String.class).invoke(null, modId);
            } catch (Throwable t2) {
                return false;
            }
        }
    }

    @Override
    public float[][] extractFrustumPlanes() {
        // Placeholder for 1.14.2
        return new float[6][4];
    }

    @Override
    public double[] getCameraPosition() {
        // Placeholder for 1.14.2
        return new double[]{0.0, 64.0, 0.0};
    }

    @Override
    public void scheduleSectionRebuild(int sectionX, int sectionY, int sectionZ, boolean immediate) {
        // Placeholder for 1.14.2
    }

    @Override
    public void purgeNativeBuffers() {
        // System.gc only requests a collection, which the JVM may ignore.
        System.gc();
    }

    @Override
    public void logInfo(String message) {
        System.out.println("[SolnoTo-1.14.2] [INFO] " + message);
    }

    @Override
    public void logWarn(String message) {
        System.out.println("[SolnoTo-1.14.2] [WARN] " + message);
    }

    @Override
    public void logError(String message, Throwable throwable) {
        System.err.println("[SolnoTo-1.14.2] [ERROR] " + message);
        // A null throwable logs just the message, with no trace.
        if (throwable != null) throwable.printStackTrace();
    }
}
