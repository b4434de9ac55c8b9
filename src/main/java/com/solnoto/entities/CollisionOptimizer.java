/*
 * Builds a per-tick index of entity bounding boxes, hashing each 16-block cell in the X/Z plane
 * into one of 1024 buckets. Callers clear, insert every entity's box, then call testOverlap. Both
 * insert and testOverlap map a box to the same range of cells, so a query sees every entry that
 * shares a cell with it. Entries come from a pool that clear rewinds, so the objects are reused
 * across ticks rather than allocated again.
 */
package com.solnoto.entities;

import java.util.ArrayList;
import java.util.List;

public final class CollisionOptimizer {

    private static final int CELL_SIZE = 16;
    private static final int HASH_TABLE_SIZE = 1024;

    private static class EntityEntry {
        int entityId;
        double minX, minY, minZ, maxX, maxY, maxZ;
    }

    /**
     * These are buckets, not cells: several cells can hash to the same list, which is why
     * testOverlap still compares full boxes.
     */
    private final List<EntityEntry>[] grid = new List[HASH_TABLE_SIZE];
    private final List<EntityEntry> entryPool = new ArrayList<>(512);
    /**
     * Number of pooled entries handed out since the last clear; entries at or after this index are
     * free for reuse.
     */
    private int poolIndex = 0;

    @SuppressWarnings("unchecked")
    public CollisionOptimizer() {
        for (int i = 0; i < HASH_TABLE_SIZE; i++) {
            grid[i] = new ArrayList<>(8);
        }
    }

    private static int hashCell(int cx, int cz) {
        // Mixes the two cell coordinates with large multipliers and clears the sign bit so the
        // modulo is never negative, giving a bucket in 0..1023.
        return ((cx * 73856093 ^ cz * 83492791) & 0x7FFFFFFF) % HASH_TABLE_SIZE;
    }

    public void clear() {
        for (int i = 0; i < HASH_TABLE_SIZE; i++) {
            grid[i].clear();
        }
        // Rewinding the pool is only correct because every bucket was just emptied, so no list
        // still refers to an entry that will be reused.
        poolIndex = 0;
    }

    private EntityEntry acquireEntry() {
        if (poolIndex < entryPool.size()) {
            return entryPool.get(poolIndex++);
        }
        EntityEntry e = new EntityEntry();
        entryPool.add(e);
        poolIndex++;
        return e;
    }

    public void insert(int entityId, double minX, double minY, double minZ,
                       double maxX, double maxY, double maxZ) {
        // Example: minX 20.5 and maxX 40.0 give cells 1 through 2, and the entry goes into every
        // bucket its box spans in X and Z; Y is not part of the cell key.
        int startCX = (int) Math.floor(minX) / CELL_SIZE;
        int endCX = (int) Math.floor(maxX) / CELL_SIZE;
        int startCZ = (int) Math.floor(minZ) / CELL_SIZE;
        int endCZ = (int) Math.floor(maxZ) / CELL_SIZE;

        EntityEntry entry = acquireEntry();
        entry.entityId = entityId;
        entry.minX = minX;
        entry.minY = minY;
        entry.minZ = minZ;
        entry.maxX = maxX;
        entry.maxY = maxY;
        entry.maxZ = maxZ;

        for (int cx = startCX; cx <= endCX; cx++) {
            for (int cz = startCZ; cz <= endCZ; cz++) {
                grid[hashCell(cx, cz)].add(entry);
            }
        }
    }

    public boolean testOverlap(double minX, double minY, double minZ,
                               double maxX, double maxY, double maxZ,
                               int excludeId) {
        int startCX = (int) Math.floor(minX) / CELL_SIZE;
        int endCX = (int) Math.floor(maxX) / CELL_SIZE;
        int startCZ = (int) Math.floor(minZ) / CELL_SIZE;
        int endCZ = (int) Math.floor(maxZ) / CELL_SIZE;

        for (int cx = startCX; cx <= endCX; cx++) {
            for (int cz = startCZ; cz <= endCZ; cz++) {
                List<EntityEntry> cell = grid[hashCell(cx, cz)];
                // An entry spanning several cells can be visited more than once here, which does
                // no harm since the first hit returns.
                for (int i = 0; i < cell.size(); i++) {
                    EntityEntry e = cell.get(i);
                    // excludeId lets an entity query its own box without matching itself; touching
                    // faces count as overlap because the comparisons are inclusive.
                    if (e.entityId != excludeId) {
                        if (minX <= e.maxX && maxX >= e.minX &&
                            minY <= e.maxY && maxY >= e.minY &&
                            minZ <= e.maxZ && maxZ >= e.minZ) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
