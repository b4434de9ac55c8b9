/*
 * Exercises the chunk scheduler of whichever mod TestMod last started, looking it up through
 * SolnoToMod's context on every use. Rebuild callbacks append a label to the shared ran list and
 * count down a latch, so the test thread can wait for them and then read the order in which they
 * ran. The ordering tests block the worker first, queue rebuilds behind it and only then release
 * it, so ran shows the queue's ordering and not the order of arrival. Other tests cover camera
 * culling, cancellation, a disabled scheduler and the palette and bit-packed section helpers.
 */
package com.solnoto;

import com.solnoto.adapter.v1_16_5.SolnoToMod;
import com.solnoto.chunks.AsyncChunkScheduler;
import com.solnoto.chunks.ChunkOptimizer;
import com.solnoto.chunks.ChunkPaletteCache;
import com.solnoto.chunks.FastBitPackedSection;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 7, Chunks: the mod's ChunkOptimizer schedules section rebuilds on the worker threads and
 * caches palette flags.
 */
class ChunksTest {
    /**
     * Worker threads write this list while the test thread reads it, hence the synchronized
     * wrapper.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<>());

    /**
     * Looked up on every call, so it reaches the scheduler of the mod started most recently.
     */
    private static AsyncChunkScheduler scheduler() {
        return SolnoToMod.getContext().<ChunkOptimizer>getModule("chunks").getScheduler();
    }

    /** Schedules a rebuild that records its section and counts the latch down. */
    private boolean schedule(int x, boolean urgent, CountDownLatch done) {
        return scheduler().scheduleRebuild(x, 0, 0, urgent, () -> {
            ran.add(x + (urgent ? " urgent" : ""));
            done.countDown();
        });
    }

    @Test
    void rebuildRunsOnAWorkerThread() throws Exception {
        TestMod.start();
        CountDownLatch done = new CountDownLatch(1);
        String[] thread = new String[1];
        assertTrue(scheduler().scheduleRebuild(1, 2, 3, false, () -> {
            thread[0] = Thread.currentThread().getName();
            done.countDown();
        }));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The prefix tells a worker thread apart from the thread that runs the test.
        assertTrue(thread[0].startsWith("SolnoTo-Worker-"), thread[0]);
    }

    /**
     * Starts the mod with its one worker blocked and the camera at the origin, lets queue add
     * rebuilds behind it, then frees the worker and returns the order in which they ran.
     */
    private List<String> runOrder(int rebuilds, Consumer<CountDownLatch> queue) throws Exception {
        CountDownLatch release = TestMod.startWithBlockedWorker();
        CountDownLatch done = new CountDownLatch(rebuilds);
        // The camera sits at the origin with a last argument of 400, which leaves every section
        // used below in place; the 96 case further down shows that a smaller value cancels distant
        // sections.
        scheduler().updateCamera(0, 0, 0, 400);
        queue.accept(done);
        // The worker is released only after queue has added every rebuild, so all of them are
        // ordered together.
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return ran;
    }

    @Test
    void queuedRebuildsRunByPriorityThenNearestFirst() throws Exception {
        // The urgent rebuild runs first even though it is the farthest; the two normal rebuilds
        // follow nearest first, 1 before 10.
        assertEquals(List.of("20 urgent", "1", "10"), runOrder(3, done -> {
            schedule(10, false, done);
            schedule(1, false, done);
            schedule(20, true, done);
        }));
    }

    @Test
    void anUrgentDuplicateMergesAndMovesAhead() throws Exception {
        assertEquals(List.of("10", "1"), runOrder(2, done -> {
            schedule(1, false, done);
            schedule(10, false, done);
            // The urgent duplicate adds no task, which is why the latch needs only two counts, yet
            // 10 now runs before the nearer 1, so the merged entry carries the urgent priority.
            assertFalse(schedule(10, true, done), "a queued duplicate is merged");
        }));
    }

    @Test
    void aCameraMoveReordersQueuedRebuildsNearestFirst() throws Exception {
        // At the origin the order would be 1, 2, 10; once the camera moves to x 160, section 10 is
        // nearest, then 2, then 1.
        assertEquals(List.of("10", "2", "1"), runOrder(3, done -> {
            schedule(1, false, done);
            schedule(10, false, done);
            schedule(2, false, done);
            scheduler().updateCamera(160, 0, 0, 400);
        }));
    }

    @Test
    void aRebuildQueuedWhileItsSectionRunsStaysTracked() throws Exception {
        // A single worker, so the rebuilds queued from inside the running one must wait behind it.
        TestMod.start("", "[chunks]\n  worker_threads = 1\n");
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch hold = new CountDownLatch(1);
        // While section 5's rebuild runs, it queues an urgent rebuild of 9 that holds the worker,
        // and then asks for section 5 again.
        scheduler().scheduleRebuild(5, 0, 0, false, () -> {
            scheduler().scheduleRebuild(9, 0, 0, true, () -> {
                busy.countDown();
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            scheduler().scheduleRebuild(5, 0, 0, false, null);
        });
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        // The count is taken while the worker is held inside section 9's rebuild, after section 5
        // was requested again during its own run.
        assertEquals(2, scheduler().getPendingTaskCount());
        // A further request for 5 returns false, so the queued re-request is found as a duplicate.
        assertFalse(scheduler().scheduleRebuild(5, 0, 0, false, null), "merged into the queued rebuild");
        // Frees the worker, which would otherwise stay parked on hold.
        hold.countDown();
    }

    @Test
    void culledAndCancelledRebuildsNeverRun() throws Exception {
        // Every rebuild stays queued until the latch is released.
        CountDownLatch release = TestMod.startWithBlockedWorker();
        CountDownLatch done = new CountDownLatch(1);
        AsyncChunkScheduler scheduler = scheduler();
        assertTrue(schedule(1, false, done));
        schedule(100, false, done);
        schedule(2, false, done);
        // With 96, only the rebuild of section 100 is cancelled, while 1 and 2 stay pending.
        scheduler.updateCamera(0, 0, 0, 96);
        assertEquals(1, scheduler.getRebuildsCancelled());
        assertEquals(2, scheduler.getPendingTaskCount());
        // cancelAll empties the queue, so neither 1 nor 2 may run later.
        scheduler.cancelAll();
        assertEquals(0, scheduler.getPendingTaskCount());
        // The scheduler still accepts new work after cancelAll.
        assertTrue(schedule(3, false, done));
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The latch shows only that 3 ran; the short wait gives any cancelled rebuild time to
        // appear in ran.
        Thread.sleep(100);
        assertEquals(List.of("3"), ran);
    }

    @Test
    void disabledSchedulerRunsTheRebuildOnTheCaller() throws Exception {
        // Starting with sodium turns the scheduler off, and the rebuild then runs synchronously on
        // the calling thread, while scheduleRebuild still returns true.
        TestMod.start("sodium", null);
        String caller = Thread.currentThread().getName();
        String[] thread = new String[1];
        assertTrue(scheduler().scheduleRebuild(0, 0, 0, false, () -> thread[0] = Thread.currentThread().getName()));
        assertEquals(caller, thread[0]);
    }

    @Test
    void paletteFlagsAreReadPerState() throws Exception {
        ChunkOptimizer chunks = TestMod.start().getModule("chunks");
        ChunkPaletteCache palette = chunks.getPaletteCache();
        // Flags are kept per state id; id 6 was never registered and has no flags.
        palette.registerStateFlags(0, ChunkPaletteCache.FLAG_TRANSPARENT);
        palette.registerStateFlags(5, ChunkPaletteCache.FLAG_OPAQUE_FULL_CUBE | ChunkPaletteCache.FLAG_EMITS_LIGHT);
        assertTrue(palette.isTransparent(0));
        assertTrue(palette.isOpaqueFullCube(5));
        assertFalse(palette.isTransparent(5));
        assertFalse(palette.isOpaqueFullCube(6));
        // Disabling the module clears registered flags, so state 5 reads 0 afterwards.
        chunks.disable();
        assertEquals(0, palette.getStateFlags(5));
    }

    @Test
    void bitPackedSectionKeepsUnsetVoxelsEmpty() {
        // Opposite corners and a neighbour are set; 300 is larger than 4 bits can hold, yet it
        // reads back exactly, and a voxel never set reads 0.
        FastBitPackedSection section = new FastBitPackedSection(4);
        section.set(1, 1, 1, (short) 5);
        section.set(15, 15, 15, (short) 300);
        section.set(2, 1, 1, (short) 5);
        assertEquals(5, section.get(1, 1, 1));
        assertEquals(5, section.get(2, 1, 1));
        assertEquals(300, section.get(15, 15, 15));
        assertEquals(0, section.get(0, 0, 0));
        // Clearing one voxel leaves its neighbour, which holds the same value, untouched.
        section.set(1, 1, 1, (short) 0);
        assertEquals(0, section.get(1, 1, 1));
        assertEquals(5, section.get(2, 1, 1));
    }
}
