package com.solnoto.threading;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A priority queue for SolnoTo tasks.
 * Tasks are ordered by priority and then by creation time (FIFO for same
 * priority).
 */
public class PriorityTaskQueue {

    /**
     * Ordering comes from ITask.compareTo: higher priority first, then older creation time.
     */
    private final PriorityBlockingQueue<ITask> queue;

    public PriorityTaskQueue() {
        this.queue = new PriorityBlockingQueue<>(256); // Initial capacity
    }

    public PriorityTaskQueue(int initialCapacity) {
        this.queue = new PriorityBlockingQueue<>(initialCapacity);
    }

    /**
     * Add a task to the queue.
     */
    public boolean offer(ITask task) {
        // Null and already cancelled tasks are refused with false instead of being stored.
        if (task != null && !task.isCancelled()) {
            return queue.offer(task);
        }
        return false;
    }

    /**
     * Take the highest priority task (non-blocking, null if empty).
     */
    public ITask poll() {
        // Cancellation is not checked when removing, so a task cancelled after offer is still
        // returned.
        return queue.poll();
    }

    /**
     * Take the highest priority task (blocking with timeout).
     */
    public ITask poll(long timeout, TimeUnit unit) throws InterruptedException {
        return queue.poll(timeout, unit);
    }

    /**
     * Blocking take.
     */
    public ITask take() throws InterruptedException {
        return queue.take();
    }

    /**
     * Get the current queue size.
     */
    public int size() {
        return queue.size();
    }

    /**
     * Check if the queue is empty.
     */
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Clear all tasks.
     */
    public void clear() {
        queue.clear();
    }
}
