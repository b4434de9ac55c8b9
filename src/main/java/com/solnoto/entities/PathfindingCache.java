/*
 * Caches computed paths under a key of the six start and end block coordinates, and
 * returns a path only while it is less than 40 ticks old. putPath stamps each entry with the
 * caller's time and getPath compares that with the caller's current time, so both calls must use
 * the same clock. Storage is a BoundedLRUCache built with MAX_PATHS as its bound.
 */
package com.solnoto.entities;

import com.solnoto.memory.BoundedLRUCache;

import java.util.List;

/**
 * Pathfinding result cache with time-based expiry.
 * Caches path lookups by start/end node coordinates.
 */
public final class PathfindingCache {

    private static final int MAX_PATHS = 512;

    /**
     * Node coordinates are three parallel arrays held by reference, not copied; getLength reads
     * nodeX alone, so all three are expected to be the same length.
     */
    public static class PathData {
        public final int[] nodeX;
        public final int[] nodeY;
        public final int[] nodeZ;
        public final long timestamp;

        public PathData(int[] nodeX, int[] nodeY, int[] nodeZ, long timestamp) {
            this.nodeX = nodeX;
            this.nodeY = nodeY;
            this.nodeZ = nodeZ;
            this.timestamp = timestamp;
        }

        public int getLength() { return nodeX.length; }
    }

    // Start and end coordinates -> cached path
    private final BoundedLRUCache<List<Integer>, PathData> cache;

    public PathfindingCache() {
        this.cache = new BoundedLRUCache<>(MAX_PATHS);
    }

    private static List<Integer> queryKey(int startX, int startY, int startZ,
                                          int endX, int endY, int endZ) {
        return List.of(startX, startY, startZ, endX, endY, endZ);
    }

    public PathData getPath(int startX, int startY, int startZ,
                            int endX, int endY, int endZ,
                            long currentTime) {
        List<Integer> key = queryKey(startX, startY, startZ, endX, endY, endZ);
        PathData path = cache.get(key);
        // Paths expire after 40 ticks
        if (path != null && (currentTime - path.timestamp) < 40) {
            return path;
        }
        return null;
    }

    public void putPath(int startX, int startY, int startZ,
                        int endX, int endY, int endZ,
                        int[] nodeX, int[] nodeY, int[] nodeZ,
                        long timestamp) {
        List<Integer> key = queryKey(startX, startY, startZ, endX, endY, endZ);
        // Storing the same start and end again replaces the earlier path together with its
        // timestamp.
        cache.put(key, new PathData(nodeX, nodeY, nodeZ, timestamp));
    }

    public void clear() {
        cache.clear();
    }
}
