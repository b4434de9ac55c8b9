/*
 * Implements the version adapter contract for Minecraft 1.16.2 on Forge using fixed values and
 * reflection. The version getters return constants unchanged. The client and mod checks look up
 * loader classes by name at call time, so a lookup failure yields false instead of an exception.
 * The rendering hooks return placeholder data or do nothing, and the logging methods write
 * prefixed lines to the standard streams.
 */
package com.solnoto.adapter.v1_16_2;

import com.solnoto.api.IVersionAdapter;

/**
 * Version adapter for Minecraft 1.16.2 with Forge.
 */
public class SolnoToAdapter implements IVersionAdapter {
    
    private static final String MC_VERSION = "[1.16.2]";
    private static final String FORGE_VERSION = "33.0.61";
    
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
        // Returns true only when the client class resolves; any Throwable, including linkage
        // errors, yields false.
        try {
            Class<?> minecraft = Class.forName("net.minecraft.client.Minecraft");
            return minecraft != null;
        } catch (Throwable e) {
            return false;
        }
    }
    
    @Override
    public boolean isModLoaded(String modId) {
        try {
            // Calls ModList.get().isLoaded(modId) reflectively; a failure here, including a null
            // result being unboxed, moves on to the static Loader lookup below.
            Class<?> modListClass = Class.forName("net.minecraftforge.fml.ModList");
            Object modList = modListClass.getMethod("get").invoke(null);
            return (Boolean) modListClass.getMethod("isLoaded", String.class).invoke(modList, modId);
        } catch (Throwable e) {
            // Fallback for older Forge
            try {
                Class<?> loaderClass = Class.forName("net.minecraftforge.fml.common.Loader");
                return (Boolean) loaderClass.getMethod("isModLoaded", String.class).invoke(null, modId);
            } catch (Throwable e2) {
                return false;
            }
        }
    }
    
    @Override
    public float[][] extractFrustumPlanes() {
        // Returns six empty planes; no frustum data is read on this version.
        return new float[6][4];
    }
    
    @Override
    public double[] getCameraPosition() {
        // Fixed coordinates, not read from any camera.
        return new double[] { 0.0, 64.0, 0.0 };
    }
    
    @Override
    public void scheduleSectionRebuild(int sectionX, int sectionY, int sectionZ, boolean urgent) {
        // No-op on this version.
    }
    
    @Override
    public void purgeNativeBuffers() {
        // Only requests a garbage collection; no buffers are released directly.
        System.gc();
    }
    @Override
    public void logInfo(String message) {
        System.out.println("[SolnoTo-1.16.2] [INFO] " + message);
    }
    
    @Override
    public void logWarn(String message) {
        System.out.println("[SolnoTo-1.16.2] [WARN] " + message);
    }
    
    @Override
    public void logError(String message, Throwable t) {
        // Errors go to stderr, while info and warn go to stdout; the stack trace is printed only
        // for a non-null Throwable.
        System.err.println("[SolnoTo-1.16.2] [ERROR] " + message);
        if (t != null) t.printStackTrace();
    }
}
