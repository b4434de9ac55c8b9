/*
 * Tests the render module's parts one at a time. They are the frustum culler fed a matrix or raw
 * planes, the occlusion buffer, the static block-face rule, the mesh cache's size limit, the
 * state-batching pipeline and the particle limiter. The extreme module's entity occlusion culler
 * is tested as well. Counters are asserted after a known sequence of calls, so the order of calls
 * within each test matters.
 */
package com.solnoto;

import com.solnoto.adaptive.ExtremePerformanceEngine;
import com.solnoto.api.OptimizationContext;
import com.solnoto.render.BatchingPipeline;
import com.solnoto.render.BlockFaceCuller;
import com.solnoto.render.EntityOcclusionCuller;
import com.solnoto.render.FrustumCuller;
import com.solnoto.render.MeshCache;
import com.solnoto.render.OcclusionCuller;
import com.solnoto.render.ParticleOptimizer;
import com.solnoto.render.RenderOptimizer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 6, Rendering: the parts of the mod's RenderOptimizer (and the entity occlusion culler).
 */
class RenderingTest {
    private OptimizationContext context;
    private RenderOptimizer render;

    @BeforeEach
    void start() throws Exception {
        // The mod is started again before each test, so the counts and caches each test asserts
        // begin from a new init.
        context = TestMod.start();
        render = context.getModule("render");
    }

    /** Column-major 4x4 identity with a translation of (tx, 0, 0): clip x = x + tx. */
    private static float[] translateX(float tx) {
        float[] m = new float[16];
        // In column-major order, m[12] is the first entry of the fourth column. It adds tx to clip
        // x for any point with w = 1.
        m[0] = m[5] = m[10] = m[15] = 1;
        m[12] = tx;
        return m;
    }

    @Test
    void frustumCullsSectionsOutsideTheViewAndCounts() {
        FrustumCuller frustum = render.getFrustumCuller();
        // With the identity matrix, the test expects section 0 to be visible and sections 1 and -2
        // to be culled. That gives 3 tested and 2 culled.
        frustum.updateFrustum(translateX(0));
        assertTrue(frustum.isSectionVisible(0, 0, 0));
        assertFalse(frustum.isSectionVisible(1, 0, 0));
        assertFalse(frustum.isSectionVisible(-2, 0, 0));
        assertEquals(3, frustum.getChunksTested());
        assertEquals(2, frustum.getChunksCulled());
    }

    @Test
    void frustumReadsTheMatrixColumnMajor() {
        FrustumCuller frustum = render.getFrustumCuller();
        // A translation of 5 maps block -5 to clip x 0, which is visible, and block 0 to clip x 5,
        // which is culled. Read row-major, m[12] would feed w instead, and block 0 would stay
        // visible.
        frustum.updateFrustum(translateX(5));
        assertTrue(frustum.isBlockVisible(-5, 0, 0));
        assertFalse(frustum.isBlockVisible(0, 0, 0));
    }

    @Test
    void frustumPlanesFromTheAdapterOrGivenCullEntityBoxes() {
        FrustumCuller frustum = render.getFrustumCuller();
        // The test expects the adapter's planes to let through even a box a million blocks from
        // the origin.
        frustum.setPlanes(context.getAdapter().extractFrustumPlanes());
        assertTrue(frustum.isEntityVisible(-1e6, -1e6, -1e6, -1e6 + 1, -1e6 + 1, -1e6 + 1));
        float[][] planes = new float[6][4];
        // Only the first plane is set, as 1x + 0y + 0z + 0, so it culls only a box lying wholly at
        // x < 0. The five all-zero planes are expected to reject nothing.
        planes[0] = new float[]{1, 0, 0, 0};
        frustum.setPlanes(planes);
        // The box spanning x -3..-2 lies wholly on the negative side and is culled. The next box
        // reaches x = 0.5 and stays visible.
        assertFalse(frustum.isEntityVisible(-3, 0, 0, -2, 1, 1));
        assertTrue(frustum.isEntityVisible(-3, 0, 0, 0.5, 1, 1));
        // Three boxes were tested in all, counting the one checked against the adapter's planes,
        // and one of them was culled.
        assertEquals(3, frustum.getEntitiesTested());
        assertEquals(1, frustum.getEntitiesCulled());
        frustum.setEnabled(false);
        assertTrue(frustum.isEntityVisible(-3, 0, 0, -2, 1, 1));
    }

    @Test
    void occluderHidesOnlyWhatIsBehindItEverywhere() {
        OcclusionCuller occlusion = render.getOcclusionCuller();
        // Two occluders cover the same area at depths 0.4 and 0.6. A query at 0.5 is hidden while
        // one at 0.4 is not, so the nearer depth 0.4 is the one kept.
        occlusion.rasterizeOccluder(0, 0, 10, 10, 0.4f);
        occlusion.rasterizeOccluder(0, 0, 10, 10, 0.6f);
        assertTrue(occlusion.isOccluded(2, 2, 5, 5, 0.5f));
        // A query rectangle that reaches past the occluder's area is expected to stay visible.
        assertFalse(occlusion.isOccluded(2, 2, 20, 5, 0.5f));
        assertFalse(occlusion.isOccluded(2, 2, 5, 5, 0.4f));
        occlusion.clear();
        assertFalse(occlusion.isOccluded(2, 2, 5, 5, 0.5f));
    }

    @Test
    void blockFaceIsHiddenByOpaqueOrSameTransparentNeighbour() {
        assertFalse(BlockFaceCuller.shouldRenderFace(false, false, true, true));
        assertFalse(BlockFaceCuller.shouldRenderFace(true, true, false, true));
        assertTrue(BlockFaceCuller.shouldRenderFace(true, true, false, false));
        assertTrue(BlockFaceCuller.shouldRenderFace(false, false, false, false));
    }

    @Test
    void meshCacheKeepsThe512MostRecentlyUsed() {
        MeshCache cache = render.getMeshCache();
        // Fills exactly 512 entries, hashes 0 to 511, so the cache is at its limit.
        for (long hash = 0; hash < 512; hash++) {
            cache.put(hash, new MeshCache.CachedMesh(ByteBuffer.allocate(0), 0, 7, hash));
        }
        // Reading entry 0 makes it the most recently used. The next put therefore evicts entry 1,
        // now the oldest untouched entry.
        assertNotNull(cache.get(0));
        cache.put(512, new MeshCache.CachedMesh(ByteBuffer.allocate(0), 0, 7, 512));
        assertEquals(512, cache.size());
        assertNotNull(cache.get(0));
        assertNull(cache.get(1));
        // invalidate removes the single entry with that hash.
        cache.invalidate(0);
        assertNull(cache.get(0));
    }

    @Test
    void batchingSkipsRepeatedStateUntilTheNextFrame() {
        BatchingPipeline batching = render.getBatchingPipeline();
        // The first request for a texture reports a change (true). Asking again for the same id
        // reports nothing to do.
        assertTrue(batching.checkTextureState(7));
        assertFalse(batching.checkTextureState(7));
        assertTrue(batching.checkProgramState(3));
        assertFalse(batching.checkProgramState(3));
        // The depth test is expected to start enabled, so true is no change and false is one.
        assertFalse(batching.checkDepthTestState(true));
        assertTrue(batching.checkDepthTestState(false));
        // A render tick is expected to clear the remembered state, so the same texture and depth
        // values count as changes again.
        context.renderTickAll(0f);
        assertTrue(batching.checkTextureState(7));
        assertTrue(batching.checkDepthTestState(false));
    }

    @Test
    void particlesAreCappedAndDistanceCulled() {
        ParticleOptimizer particles = render.getParticleOptimizer();
        // The point (30,0,30) is about 42.4 blocks from the origin and passes; (30,0,40) is 50
        // away and is dropped. The default distance limit therefore lies between the two.
        assertTrue(particles.shouldProcessParticle(30, 0, 30, 0, 0, 0));
        assertFalse(particles.shouldProcessParticle(30, 0, 40, 0, 0, 0));
        // With the cap at 2 and two particles counted, even a particle at the origin is refused
        // until one is released.
        particles.setMaxParticles(2);
        particles.incrementParticleCount();
        particles.incrementParticleCount();
        assertFalse(particles.shouldProcessParticle(0, 0, 0, 0, 0, 0));
        particles.decrementParticleCount();
        assertTrue(particles.shouldProcessParticle(0, 0, 0, 0, 0, 0));
        // When disabled, the limiter lets through a particle 300 blocks away.
        particles.setEnabled(false);
        assertTrue(particles.shouldProcessParticle(300, 0, 0, 0, 0, 0));
    }

    @Test
    void entityOcclusionKeepsNearEntitiesAndAsksThePredicate() {
        ExtremePerformanceEngine extreme = context.getModule("extreme");
        EntityOcclusionCuller culler = extreme.getEntityOcclusionCuller();
        // Reports an entity hidden only when its x is greater than the camera's x.
        EntityOcclusionCuller.OcclusionPredicate hidden = (ex, ey, ez, cx, cy, cz) -> ex > cx;
        // The results show the first three arguments are the camera and the next three the entity.
        // An entity 3 blocks away is kept even though the predicate would hide it, so near
        // entities skip the check.
        assertTrue(culler.isEntityVisible(0, 64, 0, 3, 64, 0, hidden));
        assertFalse(culler.isEntityVisible(0, 64, 0, 10, 64, 0, hidden));
        // The entity is 10 blocks away on the negative side, where the predicate reports it
        // visible.
        assertTrue(culler.isEntityVisible(0, 64, 0, -10, 64, 0, hidden));
        // With a null predicate, an entity the predicate would otherwise hide is kept and counted
        // as rendered.
        assertTrue(culler.isEntityVisible(0, 64, 0, 10, 64, 0, null));
        // Of the four calls, one was occluded and three were rendered.
        assertEquals(1, culler.getEntitiesOccluded());
        assertEquals(3, culler.getEntitiesRendered());
        culler.setEnabled(false);
        assertTrue(culler.isEntityVisible(0, 64, 0, 10, 64, 0, hidden));
    }
}
