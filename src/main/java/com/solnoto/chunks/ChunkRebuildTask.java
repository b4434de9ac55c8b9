/*
 * Wraps one chunk section rebuild as a prioritized task whose status moves from QUEUED through
 * RUNNING to READY_FOR_UPLOAD, or to CANCELLED when it is cancelled or its action throws. Ordering
 * against other tasks uses priority first and squared camera distance second, and both are
 * volatile so a scheduler thread can change them while the task waits. Cancellation is a one-shot
 * atomic flag that run() checks both before and after the action.
 */
package com.solnoto.chunks;

import com.solnoto.threading.ITask;
import com.solnoto.threading.TaskPriority;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Represents a queued chunk section rebuilding operation.
 */
public class ChunkRebuildTask implements ITask {
    /**
     * QUEUED is the only state in which AsyncChunkScheduler reuses a task or culls it by distance.
     */
    public enum Status {
        QUEUED,
        RUNNING,
        READY_FOR_UPLOAD,
        COMPLETED,
        CANCELLED
    }

    private final String taskId;
    private final int sectionX;
    private final int sectionY;
    private final int sectionZ;
    private final long creationTimeNs;
    
    private volatile TaskPriority priority;
    private volatile double distanceSqToCamera;
    private volatile Status status = Status.QUEUED;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    
    private final Runnable rebuildAction;

    public ChunkRebuildTask(int sectionX, int sectionY, int sectionZ, TaskPriority priority, Runnable action) {
        this.sectionX = sectionX;
        this.sectionY = sectionY;
        this.sectionZ = sectionZ;
        // Built from the three coordinates, e.g. section (1, -2, 3) gives "chunk_1_-2_3".
        this.taskId = "chunk_" + sectionX + "_" + sectionY + "_" + sectionZ;
        this.priority = priority;
        this.rebuildAction = action;
        this.creationTimeNs = System.nanoTime();
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public TaskPriority getPriority() {
        return priority;
    }

    public void setPriority(TaskPriority priority) {
        this.priority = priority;
    }

    @Override
    public long getCreationTimeNs() {
        return creationTimeNs;
    }

    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public void cancel() {
        // The compareAndSet makes only the first cancel call count, so repeated calls leave the
        // status untouched.
        if (cancelled.compareAndSet(false, true)) {
            this.status = Status.CANCELLED;
        }
    }

    @Override
    public void run() {
        // A task cancelled while still queued returns here without running its action or changing
        // status.
        if (isCancelled()) return;
        this.status = Status.RUNNING;
        try {
            if (rebuildAction != null) {
                rebuildAction.run();
            }
            // Cancellation during the action is checked again, so a cancelled task never reports
            // READY_FOR_UPLOAD.
            this.status = isCancelled() ? Status.CANCELLED : Status.READY_FOR_UPLOAD;
        } catch (Throwable e) {
            e.printStackTrace();
            this.status = Status.CANCELLED;
        }
    }

    public void markCompleted() {
        this.status = Status.COMPLETED;
    }

    public int getSectionX() {
        return sectionX;
    }

    public int getSectionY() {
        return sectionY;
    }

    public int getSectionZ() {
        return sectionZ;
    }

    public double getDistanceSqToCamera() {
        return distanceSqToCamera;
    }

    public void setDistanceSqToCamera(double distanceSqToCamera) {
        this.distanceSqToCamera = distanceSqToCamera;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public int compareTo(ITask other) {
        // Higher weight sorts first because other minus this is negative when this weight is
        // larger, e.g. 3 against 1 gives -2. Equal weights fall to the smaller squared distance,
        // and anything else to the ITask default.
        if (other instanceof ChunkRebuildTask otherTask) {
            // 1. Priority (highest weight first)
            int pComp = otherTask.priority.getWeight() - this.priority.getWeight();
            if (pComp != 0) return pComp;

            // 2. Distance (closest squared distances first)
            int dComp = Double.compare(this.distanceSqToCamera, otherTask.distanceSqToCamera);
            if (dComp != 0) return dComp;
        }
        return ITask.super.compareTo(other);
    }
}
