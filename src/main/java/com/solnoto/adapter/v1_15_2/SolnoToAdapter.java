/*
 * Implements the version adapter for Minecraft 1.15.2 on Forge: it reports fixed version strings,
 * probes the running game and mod loader through reflection rather than direct references, and
 * writes tagged log lines to standard output and error.
 */
package com.solnoto.adapter.v1_15_2;

import com.solnoto.api.IVersionAdapter;

public class SolnoToAdapter implements IVersionAdapter {
    private static final String MC_VERSION = "[1.15.2]";
    private static final String FORGE_VERSION = "31.2.57";

    @Override
    public String getMinecraftVersion() { return MC_VERSION; }

    @Override
    public String getForgeVersion() { return FORGE_VERSION; }

    @Override
    public boolean isClientEnvironment() {
        // Class.forName either returns a class or throws, so this is true whenever the client
        // class loads; any Throwable, including linkage errors, yields false.
        try { return Class.forName("net.minecraft.client.Minecraft") != null; }
        catch (Throwable t) { return false; }
    }

    @Override
    public boolean isModLoaded(String modId) {
        // Look up through net.minecraftforge.fml.ModList first
        try {
            // Any failure here, such as a missing class or method, falls through to the legacy
            // lookup below.
            Class<?> list = Class.forName("net.minecraftforge.fml.ModList");
            Object inst = list.getMethod("get").invoke(null);
            return (Boolean) list.getMethod("isLoaded", String.class).invoke(inst, modId);
        } catch (Throwable ignored) {}
        // Legacy fallback
        try {
            Class<?> loader = Class.forName("net.minecraftforge.fml.common.Loader");
            // A static method, so invoke gets a null receiver; if this also fails, the mod counts
            // as not loaded.
            return (Boolean) loader.getMethod("isModLoaded", String.class).invoke(null, modId);
        } catch (Throwable ignored) { return false; }
    }

    @Override
    public float[][] extractFrustumPlanes() { return new float[6][4]; }

    @Override
    public double[] getCameraPosition() { return new double[]{0.0, 64.0, 0.0}; }

    @Override
    public void scheduleSectionRebuild(int sectionX, int sectionY, int sectionZ, boolean importantUpdate) {}

    @Override
    public void purgeNativeBuffers() { System.gc(); }

    @Override
    public void logInfo(String message) { System.out.println("[SolnoTo-1.15.2] [INFO] " + message); }

    @Override
    public void logWarn(String message) { System.out.println("[SolnoTo-1.15.2] [WARN] " + message); }

    @Override
    public void logError(String message, Throwable throwable) {
        // Errors go to standard error, and the stack trace follows when one is given.
        System.err.println("[SolnoTo-1.15.2] [ERROR] " + message);
        if (throwable != null) throwable.printStackTrace();
    }
}
