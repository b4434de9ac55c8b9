/*
 * Acts as the version adapter for Minecraft 1.16.3 on Forge: it reports fixed version strings,
 * probes the runtime by reflection to tell client from server and to check whether a mod is
 * loaded, and writes prefixed log lines to standard output or error. The rendering methods return
 * fixed values: six zeroed frustum planes and a camera at (0, 64, 0). No state is shared between
 * calls.
 */
package com.solnoto.adapter.v1_16_3;

import com.solnoto.api.IVersionAdapter;

public class SolnoToAdapter implements IVersionAdapter {
    private static final String MC_VERSION = "[1.16.3]";
    private static final String FORGE_VERSION = "34.1.42";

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
            // Class.forName never returns null, so this is true whenever the client class loads;
            // any failure, including linkage errors, yields false.
            return Class.forName("net.minecraft.client.Minecraft") != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean isModLoaded(String modId) {
        try {
            Class<?> modList = Class.forName("net.minecraftforge.fml.ModList");
            // ModList.get is static, so it is invoked with a null receiver.
            Object modListInstance = modList.getMethod("get").invoke(null);
            return (Boolean) modList.getMethod("isLoaded", String.class).invoke(modListInstance, modId);
        } catch (Throwable e) {
            // If the ModList lookup fails for any reason, this falls back to the static
            // Loader.isModLoaded; if that also fails, the mod is reported as not loaded.
            try {
                return (Boolean) Class.forName("net.minecraftforge.fml.common.Loader")
                    .getMethod("isModLoaded", String.class)
                    .invoke(null, modId);
            } catch (Throwable e2) {
                return false;
            }
        }
    }

    @Override
    public float[][] extractFrustumPlanes() {
        // Six planes of four floats each, all zero.
        return new float[6][4];
    }

    @Override
    public double[] getCameraPosition() {
        return new double[]{0.0, 64.0, 0.0};
    }

    @Override
    public void scheduleSectionRebuild(int sectionX, int sectionY, int sectionZ, boolean immediate) {
    }

    @Override
    public void purgeNativeBuffers() {
        // This only requests a collection, which the JVM may ignore.
        System.gc();
    }

    @Override
    public void logInfo(String message) {
        System.out.println("[SolnoTo-1.16.3] [INFO] " + message);
    }

    @Override
    public void logWarn(String message) {
        System.out.println("[SolnoTo-1.16.3] [WARN] " + message);
    }

    @Override
    public void logError(String message, Throwable t) {
        System.err.println("[SolnoTo-1.16.3] [ERROR] " + message);
        // A null throwable logs just the message line.
        if (t != null) {
            t.printStackTrace();
        }
    }
}
