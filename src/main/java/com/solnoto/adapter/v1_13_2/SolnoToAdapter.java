/*
 * Reports the Minecraft and Forge versions as fixed strings, probes the running game by reflection
 * for client classes and loaded mods, and writes log lines tagged with the version. Info and
 * warnings go to standard output, while errors and their stack traces go to standard error.
 */
package com.solnoto.adapter.v1_13_2;

import com.solnoto.api.IVersionAdapter;

/**
 * Adaptador específico para Minecraft Forge 1.13.2.
 */
public class SolnoToAdapter implements IVersionAdapter {

    /**
     * Returned as is, with the brackets included.
     */
    private static final String MC_VERSION = "[1.13.2]";
    private static final String FORGE_VERSION = "25.0.223";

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
            // Class.forName also initializes the class, and any Throwable, not only
            // ClassNotFoundException, counts as a non-client environment.
            Class.forName("net.minecraft.client.Minecraft");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean isModLoaded(String modId) {
        // The instance from the static ModList.get() is tried first. If any step throws, the
        // static Loader.isModLoaded is tried instead, and false is returned when that fails too.
        try {
            Class<?> modListClass = Class.forName("net.minecraftforge.fml.ModList");
            Object modListInstance = modListClass.getMethod("get").invoke(null);
            return (Boolean) modListClass.getMethod("isLoaded", String.class).invoke(modListInstance, modId);
        } catch (Throwable oldVersionThrowable) {
            try {
                Class<?> loaderClass = Class.forName("net.minecraftforge.fml.common.Loader");
                return (Boolean) loaderClass.getMethod("isModLoaded", String.class).invoke(null, modId);
            } catch (Throwable error) {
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
        // Fixed x 0, y 64, z 0, regardless of any camera.
        return new double[]{0, 64, 0};
    }

    @Override
    public void scheduleSectionRebuild(int sectionX, int sectionY, int sectionZ, boolean high) {
        // Sin efecto en esta versión
    }

    @Override
    public void purgeNativeBuffers() {
        // This only requests a collection, and the JVM may ignore it.
        System.gc();
    }

    @Override
    public void logInfo(String message) {
        System.out.println("[SolnoTo-1.13.2] [INFO] " + message);
    }

    @Override
    public void logWarn(String message) {
        System.out.println("[SolnoTo-1.13.2] [WARN] " + message);
    }

    @Override
    public void logError(String message, Throwable throwable) {
        System.err.println("[SolnoTo-1.13.2] [ERROR] " + message);
        if (throwable != null) {
            // The trace follows the message line on standard error.
            throwable.printStackTrace();
        }
    }
}
