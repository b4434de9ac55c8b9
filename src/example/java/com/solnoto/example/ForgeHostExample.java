/*
 * EXAMPLE HOST, a stand-in for Forge and the game loop, which are not to be had here. It does the
 * host's part and no more: creates the mod, calls init, then paces the game at 20 ticks a second
 * with three rendered frames per tick, calling renderTickAll for each frame and tickAll for each
 * tick. It then prints the adaptive module's figures and shuts the modules down. The first
 * argument is the number of ticks, 200 by default. Compiled beside the tests, never into the jar.
 */
package com.solnoto.example;

import com.solnoto.adapter.v1_16_5.SolnoToMod;
import com.solnoto.adaptive.AdaptiveOptimizer;
import com.solnoto.adaptive.PerformanceTracker;
import com.solnoto.api.OptimizationContext;

import java.util.concurrent.locks.LockSupport;

public final class ForgeHostExample {
    private static final long FRAME_NS = 50_000_000L / 3;

    public static void main(String[] args) {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 200;

        new SolnoToMod().init();
        OptimizationContext context = SolnoToMod.getContext();

        long nextFrame = System.nanoTime();
        for (int tick = 0; tick < ticks; tick++) {
            for (int frame = 0; frame < 3; frame++) {
                nextFrame += FRAME_NS;
                LockSupport.parkNanos(nextFrame - System.nanoTime());
                context.renderTickAll(frame / 3.0f);
            }
            context.tickAll();
        }

        AdaptiveOptimizer adaptive = context.getModule(AdaptiveOptimizer.MODULE_ID);
        PerformanceTracker tracker = adaptive.getTracker();
        System.out.printf("After %d ticks: FPS %.1f, 1%% low FPS %.1f, bottleneck: %s%n", ticks,
                tracker.getCurrentFps(), tracker.getOnePercentLowFps(), adaptive.getDetectedBottleneck().getTitle());
        context.shutdownAll();
    }
}
