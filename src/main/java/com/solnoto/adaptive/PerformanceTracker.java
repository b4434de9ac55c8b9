/*
 * Keeps a ring buffer of the last 240 frame-time deltas. Every 15 frames, once 30 samples exist,
 * it recomputes average frame time, FPS and the 1% and 0.1% lows from a sorted copy. Writes and
 * metric reads synchronize on the tracker, and until the first recalculation the getters return
 * the starting values of 60, 45 and 30 fps and 16.6 ms.
 */
package com.solnoto.adaptive;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Core performance tracker calculating real-time 1%/0.1% low frame metrics.
 */
public final class PerformanceTracker {
    private static final int WINDOW_SIZE = 240;

    private final long[] frameTimesNs = new long[WINDOW_SIZE];
    private final long[] sortedScratch = new long[WINDOW_SIZE];
    private int frameIndex = 0;
    private int sampleCount = 0;
    /**
     * Set at construction, so the first recorded delta covers all time from creation to the first
     * frame.
     */
    private long lastFrameTimeNs = System.nanoTime();
    private final AtomicLong totalFramesRendered = new AtomicLong(0);

    private double currentFps = 60.0;
    private double onePercentLowFps = 45.0;
    private double pointOnePercentLowFps = 30.0;
    private double averageFrameTimeMs = 16.6;

    public PerformanceTracker() {
    }

    /**
     * Record frame completion time delta.
     */
    public synchronized void recordFrame() {
        long now = System.nanoTime();
        long delta = now - lastFrameTimeNs;
        lastFrameTimeNs = now;

        // A clock reading that did not advance is stored as 1 ns, so later divisions never see
        // zero.
        if (delta <= 0) delta = 1;

        frameTimesNs[frameIndex] = delta;
        frameIndex = (frameIndex + 1) % WINDOW_SIZE;
        if (sampleCount < WINDOW_SIZE) sampleCount++;

        totalFramesRendered.incrementAndGet();

        // Recalculate metrics every 15 frames once at least 30 samples exist
        if (sampleCount >= 30 && (totalFramesRendered.get() % 15) == 0) {
            recalculateMetrics();
        }
    }

    private void recalculateMetrics() {
        // Sorting a copy leaves the ring buffer in arrival order for later writes.
        System.arraycopy(frameTimesNs, 0, sortedScratch, 0, sampleCount);
        Arrays.sort(sortedScratch, 0, sampleCount);

        long sum = 0;
        for (int i = 0; i < sampleCount; i++) {
            sum += sortedScratch[i];
        }

        // Example: an average of 16,666,667 ns gives 16.67 ms and 60 fps.
        double avgNs = (double) sum / sampleCount;
        this.averageFrameTimeMs = avgNs / 1_000_000.0;
        this.currentFps = 1_000_000_000.0 / avgNs;

        // Calculate 1% Low FPS (represented by the 99th percentile frame time)
        int onePercentIdx = (int) (sampleCount * 0.99);
        // With a full window, 240 × 0.99 = 237.6 truncates to index 237, the third-slowest frame,
        // and 240 × 0.999 = 239.76 gives 239, the slowest frame.
        if (onePercentIdx >= sampleCount) onePercentIdx = sampleCount - 1;
        long onePctTimeNs = sortedScratch[onePercentIdx];
        this.onePercentLowFps = 1_000_000_000.0 / Math.max(1, onePctTimeNs);

        // Calculate 0.1% Low FPS (represented by the 99.9th percentile frame time)
        int pointOnePercentIdx = (int) (sampleCount * 0.999);
        if (pointOnePercentIdx >= sampleCount) pointOnePercentIdx = sampleCount - 1;
        long pointOnePctTimeNs = sortedScratch[pointOnePercentIdx];
        this.pointOnePercentLowFps = 1_000_000_000.0 / Math.max(1, pointOnePctTimeNs);
    }

    public synchronized double getCurrentFps() {
        return currentFps;
    }

    public synchronized double getOnePercentLowFps() {
        return onePercentLowFps;
    }

    public synchronized double getPointOnePercentLowFps() {
        return pointOnePercentLowFps;
    }

    public synchronized double getAverageFrameTimeMs() {
        return averageFrameTimeMs;
    }

    public long getTotalFramesRendered() {
        return totalFramesRendered.get();
    }
}
