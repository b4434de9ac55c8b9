package com.solnoto.threading;

/**
 * Interface for tasks that can be executed by the SolnoTo thread manager.
 * Tasks have priority and creation time for queue ordering.
 */
public interface ITask extends Runnable, Comparable<ITask> {

    /**
     * Get the unique task identifier.
     */
    String getTaskId();

    /**
     * Get the task priority.
     */
    TaskPriority getPriority();

    /**
     * Get the creation time in nanoseconds.
     */
    long getCreationTimeNs();

    /**
     * Check if this task should be canceled.
     */
    boolean isCancelled();

    /**
     * Mark this task as cancelled.
     */
    void cancel();

    /**
     * Default comparison based on priority and creation time.
     */
    @Override
    default int compareTo(ITask other) {
        // Higher weight sorts first because the subtraction is reversed; the int subtraction
        // assumes weights stay small enough not to overflow.
        int priorityCompare = other.getPriority().getWeight() - this.getPriority().getWeight();
        if (priorityCompare != 0) {
            return priorityCompare;
        }
        // Same priority - use creation time (FIFO)
        return Long.compare(this.getCreationTimeNs(), other.getCreationTimeNs());
    }
}
