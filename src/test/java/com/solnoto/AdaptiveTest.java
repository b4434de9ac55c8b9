/*
 * Drives a freshly started mod with render ticks and game ticks, then reads the adaptive module's
 * verdict and frame counters. analyse is the shared driver: it sleeps between render ticks to
 * shape the frame times, then runs 100 game ticks so the verdict is read once it has been made.
 * The chunk-bound test instead blocks the chunk worker so that queued rebuilds pile up, and it
 * counts the latch down in finally so the worker is freed even when an assertion fails.
 */
package com.solnoto;

import com.solnoto.adapter.v1_16_5.SolnoToMod;
import com.solnoto.adaptive.AdaptiveOptimizer;
import com.solnoto.adaptive.BottleneckType;
import com.solnoto.api.OptimizationContext;
import com.solnoto.chunks.ChunkOptimizer;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CountDownLatch;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 14, Adaptive: the mod's AdaptiveOptimizer measures frames from render ticks and names the
 * bottleneck every 100 ticks.
 */
class AdaptiveTest {

    /** Renders 45 frames of frameMs each, the first two spikeMs long, then runs 100 ticks. */
    private static BottleneckType analyse(OptimizationContext context, long frameMs, long spikeMs) throws Exception {
        for (int frame = 0; frame < 45; frame++) {
            // The first frame has no sleep, so 45 render ticks leave 44 gaps: frames 1 and 2 wait
            // spikeMs and frames 3 to 44 wait frameMs.
            if (frame > 0) Thread.sleep(frame < 3 ? spikeMs : frameMs);
            context.renderTickAll(0f);
        }
        // The chunk test below still reads BALANCED after 99 ticks and a verdict after tick 100,
        // so exactly 100 ticks are enough here.
        for (int tick = 0; tick < 100; tick++) {
            context.tickAll();
        }
        return context.<AdaptiveOptimizer>getModule("adaptive").getDetectedBottleneck();
    }

    @Test
    void frameFiguresComeFromRenderTicks() throws Exception {
        OptimizationContext context = TestMod.start();
        // With no sleeps every gap is close to zero, which reads as BALANCED with an FPS above
        // 100.
        assertEquals(BottleneckType.BALANCED, analyse(context, 0, 0));
        AdaptiveOptimizer adaptive = context.getModule("adaptive");
        // All 45 render ticks are counted, including the first one, which has no gap before it.
        assertEquals(45, adaptive.getTracker().getTotalFramesRendered());
        assertTrue(adaptive.getTracker().getCurrentFps() > 100, "fps " + adaptive.getTracker().getCurrentFps());
    }

    @Test
    void slowFramesAreGpuBoundAndSpikesCpuBound() throws Exception {
        // Steady 25 ms frames (about 40 FPS) read as GPU bound, while 21 ms frames with two 150 ms
        // gaps read as CPU bound.
        assertEquals(BottleneckType.GPU_BOUND, analyse(TestMod.start(), 25, 25));
        assertEquals(BottleneckType.CPU_BOUND, analyse(TestMod.start(), 21, 150));
    }

    @Test
    void chunkBacklogOver64IsChunkBoundFromTick100() throws Exception {
        // The worker stays blocked until the latch is counted down, so all 65 rebuilds stay
        // queued.
        CountDownLatch release = TestMod.startWithBlockedWorker();
        try {
            OptimizationContext context = SolnoToMod.getContext();
            ChunkOptimizer chunks = context.getModule("chunks");
            // 65 is one more than the 64 that the test's name gives as the threshold.
            for (int x = 0; x < 65; x++) {
                chunks.getScheduler().scheduleRebuild(x, 0, 0, false, null);
            }
            for (int tick = 0; tick < 99; tick++) {
                context.tickAll();
            }
            AdaptiveOptimizer adaptive = context.getModule("adaptive");
            // No verdict has changed after 99 ticks; the hundredth tick brings CHUNK_BOUND.
            assertEquals(BottleneckType.BALANCED, adaptive.getDetectedBottleneck());
            context.tickAll();
            assertEquals(BottleneckType.CHUNK_BOUND, adaptive.getDetectedBottleneck());
        } finally {
            release.countDown();
        }
    }
}
