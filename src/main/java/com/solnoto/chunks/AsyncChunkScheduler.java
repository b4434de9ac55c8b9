package com.solnoto.chunks;

import com.solnoto.math.FastMath;
import com.solnoto.threading.SolnoToThreadManager;
import com.solnoto.threading.TaskPriority;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Manages asynchronous scheduling, queuing and cancellation
 * of chunk section rebuilds.
 */
public final class AsyncChunkScheduler {
    private final Map<Long, ChunkRebuildTask> activeTasks = new ConcurrentHashMap<>();
    private final AtomicLong rebuildsCompleted = new AtomicLong(0);
    private final AtomicLong rebuildsCancelled = new AtomicLong(0);
    
    private double lastCamX, lastCamY, lastCamZ;
    private volatile boolean enabled = true;

    /**
     * Packs 22 bits of X, 20 bits of Y and 22 bits of Z into one long key; coordinates wider than
     * their field are masked and can collide, e.g. sx 0 and sx 4194304 give the same key.
     */
    private static long packPos(int sx, int sy, int sz) {
        return ((long) (sx & 0x3FFFFF) << 42) | ((long) (sy & 0xFFFFF) << 22) | (long) (sz & 0x3FFFFF);
    }

    /**
     * Schedules a chunk section rebuild asynchronously.
     * If the section is already queued, no new task is created; an urgent request raises its priority.
     */
    public boolean scheduleRebuild(int sectionX, int sectionY, int sectionZ, boolean urgent, Runnable rebuildAction) {
        // When disabled, the rebuild runs synchronously on the caller's thread and is not tracked
        // or counted.
        if (!enabled) {
            if (rebuildAction != null) {
                rebuildAction.run();
            }
            return true;
        }

        long packedPos = packPos(sectionX, sectionY, sectionZ);
        ChunkRebuildTask existing = activeTasks.get(packedPos);
        // Only a still-queued task absorbs a duplicate request; a running or finished entry lets a
        // fresh task be queued for the same section.
        if (existing != null && existing.getStatus() == ChunkRebuildTask.Status.QUEUED) {
            if (urgent) {
                existing.setPriority(TaskPriority.CRITICAL);
                SolnoToThreadManager.get().reorder();
            }
            return false;
        }

        TaskPriority priority = urgent ? TaskPriority.CRITICAL : TaskPriority.NORMAL;
        // The task removes its own map entry in finally, so the entry is dropped even when the
        // rebuild action throws; a newer task queued for the section meanwhile keeps its entry.
        ChunkRebuildTask[] self = new ChunkRebuildTask[1];
        ChunkRebuildTask task = new ChunkRebuildTask(sectionX, sectionY, sectionZ, priority, () -> {
            try {
                if (rebuildAction != null) {
                    rebuildAction.run();
                }
                rebuildsCompleted.incrementAndGet();
            } finally {
                activeTasks.remove(packedPos, self[0]);
            }
        });
        self[0] = task;

        // Distance from the section centre to the last known camera position
        double cx = (sectionX << 4) + 8.0 - lastCamX;
        // Section coordinates become block coordinates by shifting left 4 and adding 8 for the
        // centre, e.g. section 2 gives block 40.
        double cy = (sectionY << 4) + 8.0 - lastCamY;
        double cz = (sectionZ << 4) + 8.0 - lastCamZ;
        task.setDistanceSqToCamera(FastMath.distanceSq3D(cx, cy, cz));

        // The task is registered before submission so a duplicate request that arrives meanwhile
        // finds it as QUEUED.
        activeTasks.put(packedPos, task);
        SolnoToThreadManager.get().submit(task);
        return true;
    }

    /** Dynamically updates camera coordinates and culls out-of-range chunk tasks. */
    public void updateCamera(double camX, double camY, double camZ, double maxRange) {
        this.lastCamX = camX;
        this.lastCamY = camY;
        this.lastCamZ = camZ;

        // A 32-block margin is added before squaring, so a maxRange of 96 culls beyond 128 blocks,
        // 16384 squared.
        double maxRangeSq = (maxRange + 32.0) * (maxRange + 32.0);

        // Evict and cancel queued tasks that have become out of bounds (culled)
        for (Map.Entry<Long, ChunkRebuildTask> entry : activeTasks.entrySet()) {
            ChunkRebuildTask task = entry.getValue();
            if (task.getStatus() == ChunkRebuildTask.Status.QUEUED) {
                double dx = (task.getSectionX() << 4) + 8.0 - camX;
                double dy = (task.getSectionY() << 4) + 8.0 - camY;
                double dz = (task.getSectionZ() << 4) + 8.0 - camZ;
                double distSq = FastMath.distanceSq3D(dx, dy, dz);
                
                if (distSq > maxRangeSq) {
                    task.cancel();
                    activeTasks.remove(entry.getKey());
                    rebuildsCancelled.incrementAndGet();
                } else {
                    task.setDistanceSqToCamera(distSq);
                }
            }
        }
        SolnoToThreadManager.get().reorder();
    }

    /**
     * Cancelled tasks are not counted in rebuildsCancelled here, unlike culled ones.
     */
    public void cancelAll() {
        for (ChunkRebuildTask task : activeTasks.values()) {
            task.cancel();
        }
        activeTasks.clear();
    }

    public int getPendingTaskCount() {
        return activeTasks.size();
    }

    public long getRebuildsCompleted() {
        return rebuildsCompleted.get();
    }

    public long getRebuildsCancelled() {
        return rebuildsCancelled.get();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
