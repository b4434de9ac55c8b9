/*
 * Reports version strings, detects the client environment and whether a mod is loaded, and prints
 * log lines behind the IVersionAdapter interface. Game and Forge classes are reached only by
 * reflection, so lookup failures become false instead of errors. Frustum, camera and section hooks
 * return fixed values or do nothing.
 */
package com.solnoto.adapter.v1_15_1;

import com.solnoto.api.IVersionAdapter;

/**
 * Version adapter for Minecraft 1.15.1 (Forge 30.0.51).
 */
public class SolnoToAdapter implements IVersionAdapter {

    /**
     * The brackets are part of the string that getMinecraftVersion returns.
     */
    private static final String MC_VERSION = "[1.15.1]";
    private static final String FORGE_VERSION = "30.0.51";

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
            // forName returns a class or throws, so this is true exactly when the client class
            // resolves; catching Throwable also turns linkage errors into false.
            return Class.forName("net.minecraft.client.Minecraft") != null;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean isModLoaded(String modId) {
        try {
            Class<?> modListClass = Class.forName("net.minecraftforge.fml.ModList");
            // get is static, so it is invoked with a null receiver; its result is the instance
            // queried next.
            Object modList = modListClass.getMethod("get").invoke(null);
            // A null result would fail on unboxing and fall through to the loader lookup below.
            return (Boolean) modListClass.getMethod("isLoaded", String.class).invoke(modList, modId);
        } catch (Throwable e) {
            // Fall back to the legacy Forge loader
            try {
                Class<?> loaderClass = Class.forName("net.minecraftforge.fml.common.Loader");
                // Here isModLoaded is static, hence the null receiver.
                return (Boolean) loaderClass.getMethod("isModLoaded", String.class).invoke(null, modId);
            } catch (Throwable ignored) {
                return false;
            }
        }
    }

    @Override
    public float[][] extractFrustumPlanes() {
        // Returns zeroed frustum planes.
        return new float[6][4];
    }

    @Override
    public double[] getCameraPosition() {
        // Always a new array holding x 0, y 64, z 0.
        return new double[]{0.0, 64.0, 0.0};
    }

    @Override
    public void scheduleSectionRebuild(int sectionX, int sectionY, int sectionZ, boolean immediate) {
        // No-op in this adapter.
    }

    @Override
    public void purgeNativeBuffers() {
        // Only requests a garbage collection.
        System.gc();
    }

    @Override
    public void logInfo(String msg) {
        System.out.println("[SolnoTo-1.15.1] [INFO] " + msg);
    }

    @Override
    public void logWarn(String msg) {
        System.out.println("[SolnoTo-1.15.1] [WARN] " + msg);
    }

    @Override
    public void logError(String msg, Throwable throwable) {
        // Errors and their stack traces go to standard error, unlike info and warnings.
        System.err.println("[SolnoTo-1.15.1] [ERROR] " + msg);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
