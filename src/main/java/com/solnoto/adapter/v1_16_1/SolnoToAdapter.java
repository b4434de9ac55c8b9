/*
 * Adapts the shared version-adapter interface to one game and loader release. It reports fixed
 * version strings and uses reflection on the classpath to tell whether client code is present and
 * to ask the loader whether a mod is loaded. It prints tagged log lines to the console. Frustum
 * and camera calls return fixed values, and section rebuilds do nothing.
 */
package com.solnoto.adapter.v1_16_1;

import com.solnoto.api.IVersionAdapter;

public class SolnoToAdapter implements IVersionAdapter {

    private static final String MC_VERSION = "[1.16.1]";
    private static final String FORGE_VERSION = "32.0.108";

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
            // Class.forName throws when the class is absent, so the catch below is what yields
            // false.
            return Class.forName("net.minecraft.client.Minecraft") != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean isModLoaded(String modId) {
        try {
            // Tries the ModList singleton first, then the static Loader.isModLoaded; false only
            // when both lookups fail.
            Class<?> modListClass = Class.forName("net.minecraftforge.fml.ModList");
            Object modList = modListClass.getMethod("get").invoke(null);
            return (Boolean) modListClass.getMethod("isLoaded", String.class).invoke(modList, modId);
        } catch (Throwable ignored) {
            try {
                return (Boolean) Class.forName("net.minecraftforge.fml.common.Loader")
                    .getMethod("isModLoaded", String.class).invoke(null, modId);
            } catch (Throwable ignored2) {
                return false;
            }
        }
    }

    @Override
    public float[][] extractFrustumPlanes() {
        // Six planes of four coefficients each, all zero.
        return new float[6][4];
    }

    @Override
    public double[] getCameraPosition() {
        return new double[]{0.0, 64.0, 0.0};
    }

    @Override
    public void scheduleSectionRebuild(int sectionX, int sectionY, int sectionZ, boolean immediate) {
        // No-op
    }

    @Override
    public void purgeNativeBuffers() {
        // System.gc is only a hint, so memory may remain unreclaimed on return.
        System.gc();
    }

    @Override
    public void logInfo(String message) {
        System.out.println("[SolnoTo-1.16.1] [INFO] " + message);
    }

    @Override
    public void logWarn(String message) {
        System.out.println("[SolnoTo-1.16.1] [WARN] " + message);
    }

    @Override
    public void logError(String message, Throwable error) {
        // Errors go to stderr, while info and warn go to stdout.
        System.err.println("[SolnoTo-1.16.1] [ERROR] " + message);
        if (error != null) {
            error.printStackTrace();
        }
    }
}
