/*
 * Implements the version adapter interface for Minecraft 1.12.2: it returns fixed version strings,
 * looks up client and Forge classes by name through reflection so nothing here links to them at
 * compile time, returns fixed frustum and camera arrays, asks the JVM for a collection, and prints
 * tagged log lines to the standard streams.
 */
package com.solnoto.adapter.v1_12_2;

import com.solnoto.api.IVersionAdapter;

/**
 * ============================================================================
 * 【核心适配器实现类】的标准化模板。
 * 必须实现 {@link IVersionAdapter} 接口中的所有方法。
 * ============================================================================
 */
public class SolnoToAdapter implements IVersionAdapter {
    private static final String MC_VERSION = "1.12.2";
    private static final String FORGE_VERSION = "14.23.5.2860";

    @Override
    public String getMinecraftVersion() {
        // 对应的 Minecraft 版本号
        return "1.12.2";
    }

    @Override
    public String getForgeVersion() {
        // 对应的 Forge 版本号
        return "14.23.5.2860";
    }

    @Override
    public boolean isClientEnvironment() {
        // 通过判断 Minecraft 客户端类是否存在，来确定当前是否为客户端环境
        try {
            // Class.forName throws rather than returning null when the class is absent, so the
            // catch below is what yields false on a server.
            return Class.forName("net.minecraft.client.Minecraft") != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean isModLoaded(String modId) {
        try {
            // 适配新版本 Forge 的 Mod 加载器获取方式
            Class<?> modListClass = Class.forName("net.minecraftforge.fml.ModList");
            // ModList.get is static, so it is invoked with a null receiver to obtain the shared
            // instance.
            Object modList = modListClass.getMethod("get").invoke(null);
            // The cast unboxes the reflective result; a missing class or method, or a null result,
            // throws and drops to the Loader lookup.
            return (boolean) modListClass.getMethod("isLoaded", String.class).invoke(modList, modId);
        } catch (Throwable ignored) {
            try {
                // 兼容旧版本的 Loader 加载方式
                Class<?> loaderClass = Class.forName("net.minecraftforge.fml.common.Loader");
                // This is the second attempt; if it also fails for any reason the mod is reported
                // as not loaded.
                return (boolean) loaderClass.getMethod("isModLoaded", String.class).invoke(null, modId);
            } catch (Throwable ignored2) {
                return false;
            }
        }
    }

    @Override
    public float[][] extractFrustumPlanes() {
        // 占位实现，返回六个全零的平面。
        return new float[6][4];
    }

    @Override
    public double[] getCameraPosition() {
        // 占位实现，返回默认值。
        return new double[]{0.0, 64.0, 0.0};
    }

    @Override
    public void scheduleSectionRebuild(int sectionX, int sectionY, int sectionZ, boolean urgent) {
        // 此处暂为空实现。
    }

    // ========================================================================
    // 核心性能优化与清理逻辑 (Optimizations & Cleanups)
    // ========================================================================

    @Override
    public void purgeNativeBuffers() {
        // 请求一次垃圾回收，以便释放已不可达的缓冲区。
        System.gc();
    }

    // ========================================================================
    // 标准化日志接口 (Standardized Logging)
    // ========================================================================

    @Override
    public void logInfo(String message) {
        System.out.println("[SolnoTo-1.12.2] [INFO] " + message);
    }

    @Override
    public void logWarn(String message) {
        System.out.println("[SolnoTo-1.12.2] [WARN] " + message);
    }

    @Override
    public void logError(String message, Throwable t) {
        // Errors go to stderr, and the stack trace below goes there too, while info and warnings
        // go to stdout.
        System.err.println("[SolnoTo-1.12.2] [ERROR] " + message);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
