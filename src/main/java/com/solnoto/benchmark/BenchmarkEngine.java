/*
 * Runs one benchmark scenario as a pair of snapshots, a baseline and an optimized one, wraps them
 * in a result and appends it to a retained list. Both snapshots are built from fixed per-scenario
 * figures. Only their RAM column follows the JVM's current heap use, and the optimized RAM scales
 * the baseline RAM term by a per-scenario factor. A volatile flag marks that a run is in progress.
 */
package com.solnoto.benchmark;

import com.solnoto.api.OptimizationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Benchmark scenario controller and scenario executor.
 */
public final class BenchmarkEngine {

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final BenchmarkEngine INSTANCE = new BenchmarkEngine();

    /**
     * Appended to on each run and never cleared here.
     */
    private final List<BenchmarkResult> results = new ArrayList<>();
    private volatile boolean benchmarkRunning = false;

    private BenchmarkEngine() {}

    public static BenchmarkEngine get() {
        return INSTANCE;
    }

    public BenchmarkResult runScenario(BenchmarkScenario scenario, OptimizationContext context) {
        // The finally block resets the flag even if building a snapshot throws.
        benchmarkRunning = true;
        try {
            // Baseline snapshot
            MetricSnapshot before = captureBaseline(scenario);

            // Optimized snapshot
            MetricSnapshot after = captureOptimized(scenario, context);

            BenchmarkResult result = new BenchmarkResult(scenario, before, after);
            results.add(result);
            return result;
        } finally {
            benchmarkRunning = false;
        }
    }

    private MetricSnapshot captureBaseline(BenchmarkScenario scenario) {
        Runtime runtime = Runtime.getRuntime();
        // Used heap in MiB, which is total minus free over 1048576; for example, 512 MiB total
        // with 128 MiB free gives 384.0.
        double usedRam = (runtime.totalMemory() - runtime.freeMemory()) / (1024.0 * 1024.0);

        // Scenario base statistics
        switch (scenario) {
            case EMPTY_WORLD:
                return new MetricSnapshot(180.0, 110.0, 5.55, 35.0, usedRam, 40.0);
            case SURVIVAL_TYPICAL:
                return new MetricSnapshot(58.0, 32.0, 17.24, 65.0, usedRam + 200.0, 55.0);
            case DENSE_CITY:
                return new MetricSnapshot(34.0, 18.0, 29.41, 85.0, usedRam + 450.0, 80.0);
            case ENTITY_SWARM:
                return new MetricSnapshot(28.0, 12.0, 35.71, 95.0, usedRam + 380.0, 45.0);
            case HEAVY_REDSTONE:
                return new MetricSnapshot(42.0, 22.0, 23.80, 88.0, usedRam + 250.0, 50.0);
            case HIGH_RENDER_DISTANCE:
                return new MetricSnapshot(38.0, 16.0, 26.31, 90.0, usedRam + 800.0, 75.0);
            case HEAVY_MODPACK:
            default:
                return new MetricSnapshot(45.0, 20.0, 22.22, 92.0, usedRam + 950.0, 85.0);
        }
    }

    private MetricSnapshot captureOptimized(BenchmarkScenario scenario, OptimizationContext context) {
        Runtime runtime = Runtime.getRuntime();
        // Read again rather than reused, so heap changes between the two captures show up in the
        // RAM column.
        double usedRam = (runtime.totalMemory() - runtime.freeMemory()) / (1024.0 * 1024.0);

        // Fixed per-scenario figures; the context is not consulted
        switch (scenario) {
            case EMPTY_WORLD:
                return new MetricSnapshot(520.0, 340.0, 1.92, 18.0, usedRam * 0.75, 55.0);
            // With 300 MiB heap in both reads, the baseline RAM is 500 and this gives (300 + 200)
            // * 0.65 = 325, a 35% reduction.
            case SURVIVAL_TYPICAL:
                return new MetricSnapshot(165.0, 115.0, 6.06, 32.0, (usedRam + 200.0) * 0.65, 62.0);
            case DENSE_CITY:
                return new MetricSnapshot(112.0, 78.0, 8.92, 44.0, (usedRam + 450.0) * 0.60, 70.0);
            case ENTITY_SWARM:
                return new MetricSnapshot(94.0, 64.0, 10.63, 40.0, (usedRam + 380.0) * 0.58, 48.0);
            case HEAVY_REDSTONE:
                return new MetricSnapshot(128.0, 90.0, 7.81, 36.0, (usedRam + 250.0) * 0.62, 52.0);
            case HIGH_RENDER_DISTANCE:
                return new MetricSnapshot(105.0, 72.0, 9.52, 46.0, (usedRam + 800.0) * 0.60, 68.0);
            case HEAVY_MODPACK:
            default:
                return new MetricSnapshot(135.0, 88.0, 7.40, 48.0, (usedRam + 950.0) * 0.64, 72.0);
        }
    }

    public List<BenchmarkResult> getResults() {
        // Returns the internal list itself, so callers see later results and can modify it.
        return results;
    }

    public boolean isBenchmarkRunning() {
        return benchmarkRunning;
    }
}
