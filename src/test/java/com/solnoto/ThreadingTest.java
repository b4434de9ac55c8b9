/*
 * Checks the shared thread manager after a fresh init, and a standalone PriorityTaskQueue.
 * Background work is tested with the only worker held busy, so submitted tasks wait in the queue
 * and a cancel can take effect before they run. Main-thread work is queued and then drained by
 * hand, with a task budget per call.
 */
package com.solnoto;

import com.solnoto.chunks.ChunkRebuildTask;
import com.solnoto.threading.PriorityTaskQueue;
import com.solnoto.threading.SolnoToThreadManager;
import com.solnoto.threading.TaskPriority;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 11, Threading: SolnoToThreadManager as init sizes it runs background tasks and the
 * main-thread queue; PriorityTaskQueue orders tasks.
 */
class ThreadingTest {

    private static ChunkRebuildTask task(TaskPriority priority, List<String> ran, String name) {
        // A rebuild task at section 0,0,0 whose only effect is to record its name, so run order
        // can be compared.
        return new ChunkRebuildTask(0, 0, 0, priority, () -> ran.add(name));
    }

    @Test
    void backgroundTasksRunAndCancelledOnesAreSkipped() throws Exception {
        // The single worker is occupied, so nothing submitted below can start until release is
        // counted down.
        CountDownLatch release = TestMod.startWithBlockedWorker();
        SolnoToThreadManager threads = SolnoToThreadManager.get();
        assertEquals(1, threads.getWorkerCount());
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        ChunkRebuildTask cancelled = task(TaskPriority.CRITICAL, ran, "cancelled");
        threads.submit(cancelled);
        threads.submit(task(TaskPriority.NORMAL, ran, "kept"));
        CountDownLatch done = new CountDownLatch(1);
        // The test relies on this task finishing only after the two rebuild tasks have been taken.
        threads.submit(done::countDown);
        // Cancelled while still waiting behind the blocked worker. It must be skipped even though
        // it has the highest priority.
        cancelled.cancel();
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("kept"), ran);
    }

    @Test
    void mainThreadQueueDrainsWithinBudgetPastFailures() throws Exception {
        TestMod.start();
        SolnoToThreadManager threads = SolnoToThreadManager.get();
        List<Integer> ran = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int n = i;
            threads.runOnMainThread(() -> {
                if (n == 1) throw new IllegalStateException("task 1 fails");
                ran.add(n);
            });
        }
        // A budget of 3 takes tasks 0, 1 and 2. Task 1 throws, but it still uses up a slot and
        // does not stop task 2, leaving tasks 3 and 4 pending.
        threads.processMainThreadTasks(3);
        assertEquals(List.of(0, 2), ran);
        assertEquals(2, threads.getPendingMainThreadTasks());
        // A budget larger than what remains drains the rest in queue order.
        threads.processMainThreadTasks(10);
        assertEquals(List.of(0, 2, 3, 4), ran);
    }

    @Test
    void queueOrdersByWeightThenOldestAndRefusesCancelled() {
        List<String> ran = new ArrayList<>();
        PriorityTaskQueue queue = new PriorityTaskQueue();
        // Two NORMAL tasks in arrival order, then a CRITICAL one that must come out first.
        queue.offer(task(TaskPriority.NORMAL, ran, "normal old"));
        queue.offer(task(TaskPriority.NORMAL, ran, "normal new"));
        queue.offer(task(TaskPriority.CRITICAL, ran, "critical"));
        ChunkRebuildTask cancelled = task(TaskPriority.CRITICAL, ran, "cancelled");
        cancelled.cancel();
        // offer returns false for a task that is already cancelled, so that task never runs.
        assertFalse(queue.offer(cancelled));
        while (!queue.isEmpty()) {
            queue.poll().run();
        }
        // Weight decides first; tasks of equal weight come out oldest first.
        assertEquals(List.of("critical", "normal old", "normal new"), ran);
    }
}
