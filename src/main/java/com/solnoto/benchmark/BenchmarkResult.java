/*
 * Pairs the baseline and optimized snapshots of one scenario and derives percentage changes from
 * them. The FPS gain is positive when the optimized value is higher. The frame-time, CPU and RAM
 * figures are reductions, positive when the optimized value is lower. formatReport lays these out
 * in a fixed-width table and negates the reductions so each row reads as a signed change from
 * before to after.
 */
package com.solnoto.benchmark;

import java.util.Locale;

/**
 * Benchmark result encapsulating baseline and optimized frame metrics.
 */
public final class BenchmarkResult {

    private final BenchmarkScenario scenario;
    private final MetricSnapshot before;
    private final MetricSnapshot after;

    public BenchmarkResult(BenchmarkScenario scenario, MetricSnapshot before, MetricSnapshot after) {
        this.scenario = scenario;
        this.before = before;
        this.after = after;
    }

    public BenchmarkScenario getScenario() {
        return scenario;
    }

    public MetricSnapshot getBefore() {
        return before;
    }

    public MetricSnapshot getAfter() {
        return after;
    }

    public double getFpsGainPercent() {
        // A zero or negative baseline returns 0 instead of dividing by it. For example, 58 to 165
        // fps gives (107 / 58) * 100 ≈ 184.5.
        if (before.getFps() <= 0.0) return 0.0;
        return ((after.getFps() - before.getFps()) / before.getFps()) * 100.0;
    }

    public double getFrameTimeReductionPercent() {
        if (before.getFrameTimeMs() <= 0.0) return 0.0;
        // For example, 17.24 ms to 6.06 ms gives (11.18 / 17.24) * 100 ≈ 64.8.
        return ((before.getFrameTimeMs() - after.getFrameTimeMs()) / before.getFrameTimeMs()) * 100.0;
    }

    public double getCpuReductionPercent() {
        if (before.getCpuUsagePercent() <= 0.0) return 0.0;
        return ((before.getCpuUsagePercent() - after.getCpuUsagePercent()) / before.getCpuUsagePercent()) * 100.0;
    }

    public double getRamReductionPercent() {
        if (before.getRamUsageMb() <= 0.0) return 0.0;
        return ((before.getRamUsageMb() - after.getRamUsageMb()) / before.getRamUsageMb()) * 100.0;
    }

    public String formatReport() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("========================================================\n");
        sb.append(" SolnoTo Benchmark Report: ").append(scenario.getDisplayName()).append("\n");
        sb.append("========================================================\n");
        // Locale.US fixes the decimal point as '.' whatever the JVM's default locale is.
        sb.append(String.format(Locale.US, "%-16s | %-12s | %-12s | %-12s\n", "Metric", "Before", "After", "Difference"));
        sb.append("--------------------------------------------------------\n");
        sb.append(String.format(Locale.US, "%-16s | %10.1f   | %10.1f   | %+9.1f%%\n", "FPS",
                before.getFps(), after.getFps(), getFpsGainPercent()));
        sb.append(String.format(Locale.US, "%-16s | %10.1f   | %10.1f   | %+9.1f%%\n", "1% Low FPS",
                before.getOnePercentLowFps(), after.getOnePercentLowFps(),
                ((after.getOnePercentLowFps() - before.getOnePercentLowFps()) / Math.max(1.0, before.getOnePercentLowFps())) * 100.0));
        sb.append(String.format(Locale.US, "%-16s | %9.2f ms | %9.2f ms | %+9.1f%%\n", "Frame Time",
                before.getFrameTimeMs(), after.getFrameTimeMs(), -getFrameTimeReductionPercent()));
        sb.append(String.format(Locale.US, "%-16s | %9.1f %% | %9.1f %% | %+9.1f%%\n", "CPU Usage",
                before.getCpuUsagePercent(), after.getCpuUsagePercent(), -getCpuReductionPercent()));
        sb.append(String.format(Locale.US, "%-16s | %9.1f MB | %9.1f MB | %+9.1f%%\n", "RAM Allocation",
                before.getRamUsageMb(), after.getRamUsageMb(), -getRamReductionPercent()));
        sb.append("========================================================\n");
        // The summary repeats FPS, frame time and CPU only; RAM appears only in its table row.
        sb.append(String.format(Locale.US, "Summary: FPS Gain: %+4.1f%% | Frame Time: %+4.1f%% | CPU Load: %+4.1f%%\n",
                getFpsGainPercent(), -getFrameTimeReductionPercent(), -getCpuReductionPercent()));
        sb.append("========================================================\n");
        return sb.toString();
    }
}
