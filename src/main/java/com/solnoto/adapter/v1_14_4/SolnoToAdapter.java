/*
 * Implements the version adapter for Minecraft 1.14.4 on Forge, answering environment and mod
 * queries through reflection and writing tagged log lines to the standard streams. Frustum and
 * camera answers are fixed values and are not read from the game.
 */
package com.solnoto.adapter.v1_14_4;

import com.solnoto.api.IVersionAdapter;

public class SolnoToAdapter implements IVersionAdapter {

    private static final String MC_VERSION = "[1.14.4]";
    private static final String FORGE_VERSION = "28.2.26";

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
            // Succeeds only where the client class can be loaded; Throwable is caught so linkage
            // errors also count as not client.
            Class.forName("net.minecraft.client.Minecraft");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean isModLoaded(String modId) {
        try {
            Class<?> modListClass = Class.forName("net.minecraftforge.fml.ModList");
            // ModList.get() is static, so it is invoked with a null target to obtain the instance
            // passed to isLoaded below.
            Object instance = modListClass.getMethod("get").invoke(null);
            return (Boolean) modListClass.getMethod("isLoaded", String.class).invoke(instance, modId);
        } catch (Throwable e) {
            // If any step above fails, fall back to the static Loader.isModLoaded, answering false
            // when that also fails.
            try {
                Class<?> loaderClass = Class.forName("net.minecraftforge.fml.common.Loader");
                return (Boolean) loaderClass.getMethod("isModLoaded", String.class).invoke(null, modId);
            } catch (Throwable ignored) {
                return false;
            }
        }
    }

    @Override
    public float[][] extractFrustumPlanes() {
        // Six planes of four coefficients, all zero.
        return new float[6][4];
    }

    @Override
    public double[] getCameraPosition() {
        return new double[]{0.0, 64.0, 0.0};
    }

    @Override
    public void scheduleSectionRebuild(int cx, int cy, int cz, boolean urgent) {
        
    }

    @Override
    public void purgeNativeBuffers() {
        System.gc();
    }

    @Override
    public void logInfo(String message) {
        System.out.println("[SolnoTo-1.14.4] [INFO] " + message);
    }

    @Override
    public void logWarn(String message) {
        System.out.println("[SolnoTo-1.14.4] [WARN] " + message);
    }

    @Override
    public void logError(String message, Throwable t) {
        System.err.println("[SolnoTo-1.14.4] [ERROR] " + message);
        // The stack trace is printed only when a cause is given.
        if (t != null) t.printStackTrace();
    }
}
