/*
 * Implements the version adapter for a 1.15 environment: it reports fixed version strings, probes
 * the classpath by reflection to detect a client and loaded mods, and writes prefixed log lines to
 * standard output or error. The rendering hooks return fixed values, and section rebuilds do
 * nothing.
 */
package com.solnoto.adapter.v1_15;

import com.solnoto.api.IVersionAdapter;

/**
 * SolnoTo Version Adapter for Minecraft 1.15
 */
public class SolnoToAdapter implements IVersionAdapter {
    
    private static final String MC_VERSION = "[1.15]";
    private static final String FORGE_VERSION = "29.0.4";
    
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
            // The lookup succeeds only when the client class is on the classpath; any failure,
            // including linkage errors, is caught as Throwable and reported as false.
            Class<?> clazz = Class.forName("net.minecraft.client.Minecraft");
            return clazz != null;
        } catch (Throwable t) {
            return false;
        }
    }
    
    @Override
    public boolean isModLoaded(String modId) {
        try {
            Class<?> modList = Class.forName("net.minecraftforge.fml.ModList");
            // The static get() supplies the mod list instance that isLoaded is then invoked on.
            Object list = modList.getMethod("get").invoke(null);
            return (boolean) modList.getMethod("isLoaded", String.class).invoke(list, modId);
        } catch (Throwable t1) {
            // Fall back to the legacy Forge loader API
            try {
                Class<?> loader = Class.forName("net.minecraftforge.fml.common.Loader");
                return (boolean) loader.getMethod("isModLoaded", String.class).invoke(null, modId);
            } catch (Throwable t2) {
                // When neither loader API is reachable, every mod is reported as not loaded.
                return false;
            }
        }
    }
    
    @Override
    public float[][] extractFrustumPlanes() {
        // Six planes of four zero values each.
        return new float[6][4];
    }
    
    @Override
    public double[] getCameraPosition() {
        return new double[] { 0D, 64D, 0D };
    }
    
    @Override
    public void scheduleSectionRebuild(int x, int y, int z, boolean important) {
        // No-op for this version
    }
    
    @Override
    public void purgeNativeBuffers() {
        // This only requests a collection, which the JVM may ignore.
        System.gc();
    }
    
    @Override
    public void logInfo(String message) {
        System.out.println("[SolnoTo-1.15] [INFO] " + message);
    }
    
    @Override
    public void logWarn(String message) {
        System.out.println("[SolnoTo-1.15] [WARN] " + message);
    }
    
    @Override
    public void logError(String message, Throwable t) {
        System.err.println("[SolnoTo-1.15] [ERROR] " + message);
        // With a null throwable, only the message is printed.
        if (t != null) {
            t.printStackTrace();
        }
    }
}
