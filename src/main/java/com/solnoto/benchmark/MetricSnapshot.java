/*
 * Holds one set of six frame metrics in final fields, with getters only and no validation; the
 * benchmark engine builds two per run and the result derives its percentages from them.
 */
package com.solnoto.benchmark;

/**
 * Immutable performance metric snapshot.
 */
public final class MetricSnapshot {

    private final double fps;
    private final double onePercentLowFps;
    private final double frameTimeMs;
    private final double cpuUsagePercent;
    private final double ramUsageMb;
    private final double estimatedGpuUsagePercent;

    /**
     * All six parameters are doubles in field order, so swapped arguments compile and silently
     * mislabel metrics.
     */
    public MetricSnapshot(double fps, double onePercentLowFps, double frameTimeMs,
                          double cpuUsagePercent, double ramUsageMb, double estimatedGpuUsagePercent) {
        this.fps = fps;
        this.onePercentLowFps = onePercentLowFps;
        this.frameTimeMs = frameTimeMs;
        this.cpuUsagePercent = cpuUsagePercent;
        this.ramUsageMb = ramUsageMb;
        this.estimatedGpuUsagePercent = estimatedGpuUsagePercent;
    }

    public double getFps() { return fps; }
    public double getOnePercentLowFps() { return onePercentLowFps; }
    public double getFrameTimeMs() { return frameTimeMs; }
    public double getCpuUsagePercent() { return cpuUsagePercent; }
    public double getRamUsageMb() { return ramUsageMb; }
    public double getEstimatedGpuUsagePercent() { return estimatedGpuUsagePercent; }
}
