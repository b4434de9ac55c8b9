/*
 * Defines what the core asks of the running game: version and client-environment queries, mod
 * presence checks, camera frustum planes and position, section rebuild scheduling, native buffer
 * purging and log output.
 */
package com.solnoto.api;

/**
 * Version-specific API integration layer.
 */
public interface IVersionAdapter {

    String getMinecraftVersion();

    String getForgeVersion();

    boolean isClientEnvironment();

    boolean isModLoaded(String modId);

    float[][] extractFrustumPlanes();

    double[] getCameraPosition();

    void scheduleSectionRebuild(int sectionX, int sectionY, int sectionZ, boolean urgent);

    void purgeNativeBuffers();

    void logInfo(String message);

    void logWarn(String message);

    void logError(String message, Throwable t);
}
