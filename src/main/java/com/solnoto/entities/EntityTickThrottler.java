/*
 * Decides on each call whether an entity's AI runs this game tick, based on its squared distance
 * to the nearest player, whether it is hostile and whether it has a target. It counts each
 * decision as processed or skipped. Reduced rates test a mask of gameTime plus entityId, so
 * entities on the same rate tick on different game ticks rather than all together. The counters
 * are atomic and the flag volatile, so counts stay consistent across threads.
 */
package com.solnoto.entities;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Entity AI tick scheduling based on distance from players.
 * Reduces AI update frequency for distant entities without affecting nearby gameplay.
 */
public final class EntityTickThrottler {

    /**
     * Thresholds are compared against squared distance so callers need no square root; the three
     * bands are 16, 32 and 64 blocks.
     */
    private static final double NEAR_DISTANCE_SQ = 256.0;    // 16 blocks
    private static final double MID_DISTANCE_SQ = 1024.0;    // 32 blocks
    private static final double FAR_DISTANCE_SQ = 4096.0;    // 64 blocks

    private final AtomicLong skippedTicks = new AtomicLong(0);
    private final AtomicLong processedTicks = new AtomicLong(0);
    private volatile boolean enabled = true;

    /**
     * Determine if an entity should tick its AI this game tick.
     *
     * @param entityId unique entity identifier used for tick staggering
     * @param distanceSq squared distance from the nearest player
     * @param gameTime current game time (world age)
     * @param isHostile whether the entity is hostile (more responsive tick)
     * @param hasTarget whether the entity currently has an attack target
     * @return true if the entity should tick this frame
     */
    public boolean shouldTickEntityAI(int entityId, double distanceSq, long gameTime,
                                       boolean isHostile, boolean hasTarget) {
        // When throttling is disabled every call still counts as processed, so the counters keep
        // reflecting total AI ticks.
        if (!enabled || hasTarget) {
            // Always tick entities with targets to maintain combat responsiveness
            processedTicks.incrementAndGet();
            return true;
        }

        if (distanceSq <= NEAR_DISTANCE_SQ) {
            processedTicks.incrementAndGet();
            return true;
        }

        if (isHostile) {
            // Hostiles tick every tick when mid-range, 50% beyond that
            if (distanceSq <= MID_DISTANCE_SQ) {
                processedTicks.incrementAndGet();
                return true;
            } else {
                // Example: gameTime 100 with entityId 3 gives 103, which is odd, so this entity
                // skips and runs next tick; an entity with id 4 runs on the even ticks instead.
                boolean shouldTick = ((gameTime + entityId) & 1) == 0;
                if (shouldTick) processedTicks.incrementAndGet();
                else skippedTicks.incrementAndGet();
                return shouldTick;
            }
        } else {
            // Passive entities tick at 50% when mid-range, 25% when far
            if (distanceSq <= MID_DISTANCE_SQ) {
                boolean shouldTick = ((gameTime + entityId) & 1) == 0;
                if (shouldTick) processedTicks.incrementAndGet();
                else skippedTicks.incrementAndGet();
                return shouldTick;
            } else if (distanceSq <= FAR_DISTANCE_SQ) {
                // Mask 3 runs on one tick in four: for gameTime 100 and entityId 3, 103 & 3 is 3,
                // so the tick is skipped and the next run is at gameTime 101, where 104 & 3 is 0.
                boolean shouldTick = ((gameTime + entityId) & 3) == 0;
                if (shouldTick) processedTicks.incrementAndGet();
                else skippedTicks.incrementAndGet();
                return shouldTick;
            } else {
                // Very far entities tick once per 8 ticks
                boolean shouldTick = ((gameTime + entityId) & 7) == 0;
                if (shouldTick) processedTicks.incrementAndGet();
                else skippedTicks.incrementAndGet();
                return shouldTick;
            }
        }
    }

    public long getSkippedTicks() { return skippedTicks.get(); }
    public long getProcessedTicks() { return processedTicks.get(); }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
