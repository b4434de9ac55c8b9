/*
 * Starts the mod with a faked list of loaded mods, passed to TestMod or set through the stub.mods
 * system property, and checks what conflict detection changes: occlusion culling and the chunk
 * scheduler switched off, frustum culling left on, and the batching pipeline's texture state
 * reset. It also checks that these changes outlast a config reload and re-enable, and that no
 * adjustment is made when auto detection is off.
 */
package com.solnoto;

import com.solnoto.api.OptimizationContext;
import com.solnoto.chunks.ChunkOptimizer;
import com.solnoto.compat.ModConflictDetector;
import com.solnoto.render.RenderOptimizer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 4, Mod conflicts: ModConflictDetector.scanAndApply reads Forge's mod list (the stub) through
 * the 1.16.5 adapter and adjusts the modules.
 */
class ModConflictTest {

    @Test
    void initStepsAsideForOptifineSodiumAndOculus() throws Exception {
        OptimizationContext context = TestMod.start("optifine,sodium,oculus", null);
        RenderOptimizer render = context.getModule("render");
        ChunkOptimizer chunks = context.getModule("chunks");
        // With these three mods, occlusion culling and the chunk scheduler are off while frustum
        // culling stays on.
        assertFalse(render.getOcclusionCuller().isEnabled());
        assertFalse(chunks.getScheduler().isEnabled());
        assertTrue(render.getFrustumCuller().isEnabled());
        // A reload followed by re-enabling both modules does not undo the adjustments.
        context.reloadConfigAll();
        render.enable();
        chunks.enable();
        assertFalse(render.getOcclusionCuller().isEnabled(), "still yielded after a reload");
        assertFalse(chunks.getScheduler().isEnabled(), "still yielded after a reload");

        // Texture 7 is checked once before the scan, so the true result after the scan shows that
        // the scan cleared the pipeline's record of it.
        render.getBatchingPipeline().checkTextureState(7);
        ModConflictDetector detector = new ModConflictDetector();
        detector.scanAndApply(context);
        assertTrue(render.getBatchingPipeline().checkTextureState(7), "batching state reset");
        // The three adjustments are listed with OptiFine's first.
        assertEquals(3, detector.getActiveAdjustments().size());
        assertTrue(detector.getActiveAdjustments().get(0).startsWith("Compatibility applied: OptiFine detected"));
    }

    @Test
    void eachSodiumPortAndShaderLoaderIsRecognised() throws Exception {
        // Rubidium and Embeddium each switch the chunk scheduler off, just as Sodium does.
        for (String mod : new String[]{"rubidium", "embeddium"}) {
            OptimizationContext context = TestMod.start(mod, null);
            assertFalse(((ChunkOptimizer) context.getModule("chunks")).getScheduler().isEnabled(), mod);
        }
        OptimizationContext context = TestMod.start("", null);
        RenderOptimizer render = context.getModule("render");
        render.getBatchingPipeline().checkTextureState(7);
        // The property is set after the mod has started, and the scan still sees iris and resets
        // batching, so the mod list is read when the scan runs.
        System.setProperty("stub.mods", "iris");
        new ModConflictDetector().scanAndApply(context);
        assertTrue(render.getBatchingPipeline().checkTextureState(7));
    }

    @Test
    void autoDetectionOffAppliesNothing() throws Exception {
        // With auto detection off, OptiFine leaves occlusion culling on, and a direct scan records
        // no adjustments.
        OptimizationContext context = TestMod.start("optifine", "[compatibility]\n  auto_conflict_detection = false\n");
        RenderOptimizer render = context.getModule("render");
        assertTrue(render.getOcclusionCuller().isEnabled());
        ModConflictDetector detector = new ModConflictDetector();
        detector.scanAndApply(context);
        assertTrue(detector.getActiveAdjustments().isEmpty());
    }
}
