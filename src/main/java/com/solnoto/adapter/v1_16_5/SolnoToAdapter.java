/*
 * Implements the version adapter for Minecraft 1.16.5 on Forge. It reports fixed version strings,
 * probes the runtime by reflection so no Minecraft or Forge class is needed at compile time, and
 * writes tagged log lines to the standard streams.
 */
package com.solnoto.adapter.v1_16_5;

import com.solnoto.api.IVersionAdapter;

/**
 * Adapter implementation for Minecraft 1.16.5 using Forge 36.2.39.
 */
public class SolnoToAdapter implements IVersionAdapter {
    private static final String MC_VERSION = "[1.16.5]";
    private static final String FORGE_VERSION = "36.2.39";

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
            // Class.forName either returns a class or throws, so this is true whenever the client
            // class can be loaded; any Throwable, including linkage errors, means a non-client
            // environment.
            return Class.forName("net.minecraft.client.Minecraft") != null;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean isModLoaded(String modId) {
        try {
            // Tries the static ModList.get() singleton first. Any failure here, including a null
            // result breaking the Boolean unboxing, falls back to the Loader lookup below, and if
            // that also fails the mod counts as not loaded.
            Class<?> modListClass = Class.forName("net.minecraftforge.fml.ModList");
            Object modList = modListClass.getMethod("get").invoke(null);
            return (Boolean) modListClass.getMethod("isLoaded", String.class).invoke(modList, modId);
        } catch (Throwable t) {
            try {
                // Fall back to the legacy Loader API
                Class<?> loaderClass = Class.forName("net.minecraftforge.fml.common.Loader");
                return (Boolean) loaderClass.getMethod("isModLoaded", String.class).invoke(null, modId);
            } catch (Throwable ignored) {
                return false;
            }
        }
    }

    @Override
    public float[][] extractFrustumPlanes() {
        // Six planes of four coefficients each, newly allocated and zero-filled on every call.
        return new float[6][4];
    }

    @Override
    public double[] getCameraPosition() {
        return new double[]{0.0, 64.0, 0.0};
    }

    @Override
    public void scheduleSectionRebuild(int sectionX, int sectionY, int sectionZ, boolean urgent) {
    }

    @Override
    public void purgeNativeBuffers() {
        // Only asks the JVM for a collection, which it may ignore.
        System.gc();
    }

    @Override
    public void logInfo(String message) {
        System.out.println("[SolnoTo-1.16.5] [INFO] " + message);
    }

    @Override
    public void logWarn(String message) {
        System.out.println("[SolnoTo-1.16.5] [WARN] " + message);
    }

    @Override
    public void logError(String message, Throwable t) {
        // Errors go to stderr while info and warn go to stdout; a stack trace is printed only when
        // a throwable is passed.
        System.err.println("[SolnoTo-1.16.5] [ERROR] " + message);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
