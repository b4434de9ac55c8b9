/*
 * Implements the version adapter interface for Minecraft 1.14.3 and Forge 27.0.60. It reports
 * fixed version strings, detects the client and loaded mods by reflection, returns placeholder
 * frustum and camera data, and prints prefixed log lines.
 */
package com.solnoto.adapter.v1_14_3;

import com.solnoto.api.IVersionAdapter;

/**
 * 1.14.3 / Forge 27.0.60 适配器
 */
public class SolnoToAdapter implements IVersionAdapter {

    /**
     * Returned as is by getMinecraftVersion, brackets included.
     */
    private static final String MC_VERSION = "[1.14.3]";
    private static final String FORGE_VERSION = "27.0.60";

    @Override
    public String getMinecraftVersion() { return MC_VERSION; }

    @Override
    public String getForgeVersion() { return FORGE_VERSION; }

    @Override
    public boolean isClientEnvironment() {
        try {
            // Class.forName either returns a class or throws, so this is true whenever the class
            // loads. Any Throwable, such as NoClassDefFoundError, yields false.
            return Class.forName("net.minecraft.client.Minecraft") != null;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean isModLoaded(String modId) {
        try {
            Class<?> modListClass = Class.forName("net.minecraftforge.fml.ModList");
            // get is static, so it is invoked with a null receiver. The boxed Boolean from
            // isLoaded is unboxed on return.
            Object modList = modListClass.getMethod("get").invoke(null);
            return (boolean) modListClass.getMethod("isLoaded", String.class).invoke(modList, modId);
        } catch (Throwable t) {
            // If the ModList lookup fails for any reason, the static Loader.isModLoaded is tried
            // next. If both fail, the mod is reported as not loaded.
            try {
                Class<?> loaderClass = Class.forName("net.minecraftforge.fml.common.Loader");
                Object loader = loaderClass.getMethod("isModLoaded", String.class).invoke(null, modId);
                return (boolean) loader;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    @Override
    public float[][] extractFrustumPlanes() {
        // 此版本不读取视锥，返回全零平面
        return new float[6][4];
    }

    @Override
    public double[] getCameraPosition() {
        // 此版本返回固定的默认相机坐标
        return new double[] {0, 64, 0};
    }

    @Override
    public void scheduleSectionRebuild(int x, int y, int z, boolean urgent) {
        // 此版本不执行区块重建
    }

    @Override
    public void purgeNativeBuffers() {
        // 请求 JVM 进行垃圾回收
        System.gc();
    }

    @Override
    public void logInfo(String msg) {
        // Info and warnings go to stdout; only errors go to stderr.
        System.out.println("[SolnoTo-1.14.3] [INFO] " + msg);
    }

    @Override
    public void logWarn(String msg) {
        System.out.println("[SolnoTo-1.14.3] [WARN] " + msg);
    }

    @Override
    public void logError(String msg, Throwable t) {
        System.err.println("[SolnoTo-1.14.3] [ERROR] " + msg);
        if (t != null) t.printStackTrace();
    }
}
