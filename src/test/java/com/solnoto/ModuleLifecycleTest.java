/*
 * Tests how OptimizationContext drives modules through a full lifecycle. Two kinds of module are
 * used: the built-in ones that TestMod.start brings up, and a recording Probe registered by hand.
 * The first test sends a light update and a frame through the context, then shuts everything down.
 * The second loads a TOML that switches off sub-features and checks that enable and reload leave
 * them off. The third checks which context calls still reach a module that has been disabled.
 */
package com.solnoto;

import com.solnoto.adaptive.AdaptiveOptimizer;
import com.solnoto.api.IOptimizationModule;
import com.solnoto.api.OptimizationContext;
import com.solnoto.chunks.ChunkOptimizer;
import com.solnoto.entities.EntityOptimizer;
import com.solnoto.lighting.LightingOptimizer;
import com.solnoto.render.RenderOptimizer;
import com.solnoto.world.WorldOptimizer;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 2, Module lifecycle: OptimizationContext drives the mod's modules through ticks, frames,
 * config reloads and shutdown.
 */
class ModuleLifecycleTest {

    /** Records the lifecycle calls it receives. */
    static final class Probe implements IOptimizationModule {
        /**
         * Each lifecycle callback appends one entry in call order. The render entry includes the
         * partial tick, so 0.25f is recorded as "frame 0.25".
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Only enable and disable change this flag. The third test relies on the context reading
         * isEnabled to skip ticks and frames.
         */
        boolean enabled;

        @Override public String getId() { return "probe"; }
        @Override public String getName() { return "Probe"; }
        @Override public void init(OptimizationContext context) { calls.add("init"); }
        @Override public void enable() { enabled = true; calls.add("enable"); }
        @Override public void disable() { enabled = false; calls.add("disable"); }
        @Override public boolean isEnabled() { return enabled; }
        @Override public void onTick() { calls.add("tick"); }
        @Override public void onRenderTick(float partialTicks) { calls.add("frame " + partialTicks); }
        @Override public void onConfigReload() { calls.add("reload"); }
    }

    @Test
    void contextDrivesModulesFromTicksToShutdown() throws Exception {
        // No TOML is passed, so init writes the default config and every module starts enabled.
        OptimizationContext context = TestMod.start();
        LightingOptimizer lighting = context.getModule("lighting");
        AdaptiveOptimizer adaptive = context.getModule("adaptive");
        RenderOptimizer render = context.getModule("render");

        // Queues one light update. After one frame and one tick, the test expects the queue to be
        // back at size 0.
        lighting.getLightEngine().enqueueLightUpdate(1, 2, 3, 15);
        // One frame at partial tick 0.5 is expected to add exactly one to the adaptive tracker's
        // rendered-frame count.
        context.renderTickAll(0.5f);
        context.tickAll();
        assertEquals(1, adaptive.getTracker().getTotalFramesRendered());
        assertEquals(0, lighting.getLightEngine().getQueueSize());

        // After shutdown, the test expects the modules to be disabled and the context's module map
        // to be empty.
        context.shutdownAll();
        assertFalse(render.isEnabled());
        assertFalse(lighting.isEnabled());
        assertTrue(context.getModules().isEmpty());
    }

    @Test
    void enableAndReloadKeepTheConfiguredSwitchesAndADisabledModuleOff() throws Exception {
        // The first argument is the mod list, here empty. The TOML switches off one feature in
        // each of four sections while leaving the modules themselves on.
        OptimizationContext context = TestMod.start("", "[rendering]\n  frustum_culling = false\n"
                + "[chunks]\n  async_rebuild = false\n[entities]\n  tick_throttling = false\n"
                + "[world]\n  block_update_throttling = false\n");
        RenderOptimizer render = context.getModule("render");
        ChunkOptimizer chunks = context.getModule("chunks");
        EntityOptimizer entities = context.getModule("entities");
        // frustum_culling = false turns off only the frustum culler; the occlusion culler in the
        // same module stays on.
        assertFalse(render.getFrustumCuller().isEnabled());
        assertTrue(render.getOcclusionCuller().isEnabled());
        assertFalse(context.<WorldOptimizer>getModule("world").getBlockUpdateThrottler().isEnabled());
        // Calling enable again must not switch the scheduler or the throttler back on, because the
        // configured false still applies.
        chunks.enable();
        entities.enable();
        assertFalse(chunks.getScheduler().isEnabled());
        assertFalse(entities.getTickThrottler().isEnabled());

        // Render is disabled before the reload, and the test expects the reload to leave its
        // occlusion culler off.
        render.disable();
        context.reloadConfigAll();
        assertFalse(render.getOcclusionCuller().isEnabled());
    }

    @Test
    void ticksReachEnabledModulesOnlyAndReloadReachesAll() throws Exception {
        OptimizationContext context = TestMod.start();
        Probe probe = new Probe();
        // Registering runs init and then enable straight away, as the recorded calls show.
        context.registerModule(probe);
        assertEquals(List.of("init", "enable"), probe.calls);

        context.tickAll();
        context.renderTickAll(0.25f);
        // Disabling the probe directly, not through the context, is enough to stop the next tick
        // and frame. The reload after it is still recorded.
        probe.disable();
        context.tickAll();
        context.renderTickAll(0.75f);
        context.reloadConfigAll();
        // Shutting down an already disabled probe records nothing, so the list ends at "reload".
        context.shutdownAll();
        assertEquals(List.of("init", "enable", "tick", "frame 0.25", "disable", "reload"), probe.calls);
    }
}
