package com.solnoto.threading;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Global thread manager for SolnoTo tasks.
 * Manages a pool of worker threads and task queues.
 */
public final class SolnoToThreadManager {

    /**
     * Read and written only inside synchronized get and initialize, which is what keeps the lazy
     * creation single.
     */
    private static volatile SolnoToThreadManager instance;

    /**
     * submit(ITask) queues tasks here, and each execution takes the highest-ranked task at that
     * moment, so priority (then, for chunk rebuilds, distance) orders execution.
     */
    private final PriorityTaskQueue taskQueue;
    private final ThreadPoolExecutor executor;
    private final int workerCount;
    private final AtomicBoolean isRunning = new AtomicBoolean(true);

    // Main thread task queue for operations that must run on main thread
    private final ConcurrentLinkedQueue<Runnable> mainThreadQueue = new ConcurrentLinkedQueue<>();

    private SolnoToThreadManager(int requestedThreads) {
        this.taskQueue = new PriorityTaskQueue();

        // Calculate optimal thread count
        this.workerCount = requestedThreads > 0 ? requestedThreads : calculateOptimalThreadCount();

        // Create thread pool with daemon threads
        AtomicInteger threadCounter = new AtomicInteger(1);
        // Daemon workers do not keep the JVM alive; names count up from SolnoTo-Worker-1 across the
        // pool's lifetime, including replacements after idle timeout.
        ThreadFactory threadFactory = r -> {
            Thread t = new Thread(r, "SolnoTo-Worker-" + threadCounter.getAndIncrement());
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1); // Slightly lower priority
            return t;
        };

        // Core and max are equal and the queue is unbounded, so the pool never grows past
        // workerCount and execute never rejects while running; one that races shutdown is dropped.
        this.executor = new ThreadPoolExecutor(
                workerCount,
                workerCount,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                threadFactory,
                new ThreadPoolExecutor.DiscardPolicy());
        // Lets even core threads exit after 60 seconds idle, so an idle manager holds no threads.
        this.executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Get the singleton instance.
     */
    public static synchronized SolnoToThreadManager get() {
        if (instance == null) {
            instance = new SolnoToThreadManager(0);
        }
        return instance;
    }

    /**
     * Initialize with a specific thread count.
     */
    public static synchronized void initialize(int threadCount) {
        // The old instance is shut down first, waiting up to two seconds, before the replacement
        // is published.
        if (instance != null) {
            instance.shutdown();
        }
        instance = new SolnoToThreadManager(threadCount);
    }

    /**
     * Calculate optimal thread count based on CPU cores.
     * Rules: up to 2 CPUs = 1 thread, up to 4 CPUs = 2 threads, up to 8 CPUs = 4 threads,
     * more than 8 CPUs = reserve 2 CPUs, max 8 threads for SolnoTo.
     */
    public static int calculateOptimalThreadCount() {
        int cpuCount = Runtime.getRuntime().availableProcessors();

        // Example: 6 CPUs give 4 threads, 12 give 8, 16 also give 8 because of the cap.
        if (cpuCount <= 2) {
            return 1;
        } else if (cpuCount <= 4) {
            return 2;
        } else if (cpuCount <= 8) {
            return 4;
        } else {
            // Reserve 2 CPUs for Minecraft/game, max 8 for SolnoTo
            return Math.min(8, cpuCount - 2);
        }
    }

    /**
     * Submit a task for background execution.
     */
    public void submit(ITask task) {
        // Null, already cancelled or post-shutdown submissions are dropped silently rather than
        // throwing.
        if (!isRunning.get() || task == null || task.isCancelled()) {
            return;
        }

        taskQueue.offer(task);
        // Wrap task to check cancellation before running
        executor.execute(() -> {
            ITask next;
            synchronized (taskQueue) {
                next = taskQueue.poll();
            }
            // Cancellation is checked again when a worker picks the task up, so cancelling while
            // queued skips the run.
            if (next != null && !next.isCancelled()) {
                next.run();
            }
        });
    }

    /**
     * Puts queued tasks back in order after their priority or distance was changed in place, which
     * the queue does not see by itself. Holds the lock the workers poll under, so none finds the
     * queue empty meanwhile; cancelled tasks are dropped on the way.
     */
    public void reorder() {
        synchronized (taskQueue) {
            List<ITask> queued = new ArrayList<>();
            for (ITask task; (task = taskQueue.poll()) != null; ) {
                queued.add(task);
            }
            queued.forEach(taskQueue::offer);
        }
    }

    /**
     * Submit a runnable for background execution.
     */
    public void submit(Runnable runnable) {
        if (!isRunning.get() || runnable == null) {
            return;
        }
        executor.execute(runnable);
    }

    /**
     * Queue a task to run on the main thread (server thread).
     * Used for operations that must access Minecraft game state.
     */
    public void runOnMainThread(Runnable task) {
        if (task != null) {
            mainThreadQueue.offer(task);
        }
    }

    /**
     * Process queued main-thread tasks.
     * Should be called from the server tick event.
     */
    public void processMainThreadTasks(int maxTasks) {
        int processed = 0;
        Runnable task;
        // The count bounds work per call; tasks queued during this loop may run in the same call
        // if the budget allows. Zero or negative maxTasks runs nothing.
        while (processed < maxTasks && (task = mainThreadQueue.poll()) != null) {
            try {
                task.run();
            } catch (Throwable t) {
                // One failing task must not stop the rest of the tick's batch from running.
                t.printStackTrace(); // Log error but continue processing
            }
            processed++;
        }
    }

    /**
     * Get the current worker thread count.
     */
    public int getWorkerCount() {
        return workerCount;
    }

    /**
     * Get the executor active task count.
     */
    public int getActiveTaskCount() {
        return executor.getActiveCount();
    }

    /**
     * Get completed task count.
     */
    public long getCompletedTaskCount() {
        return executor.getCompletedTaskCount();
    }

    /**
     * Get the main thread task queue size.
     */
    public int getPendingMainThreadTasks() {
        return mainThreadQueue.size();
    }

    /**
     * Shutdown the thread manager.
     */
    public void shutdown() {
        // Flag first so new submits are ignored before the executor stops accepting work.
        isRunning.set(false);
        executor.shutdown();
        try {
            // Queued work gets two seconds to finish; after that running tasks are interrupted and
            // queued ones dropped.
            if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
