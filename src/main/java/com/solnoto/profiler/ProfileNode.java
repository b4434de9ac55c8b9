/*
 * A tree node that adds up wall-clock time and call counts for one named section. start marks a
 * begin time and stop adds the elapsed nanoseconds and one call. Children are created on demand by
 * name and kept in first-use order. reset zeroes the whole subtree but keeps its nodes.
 */
package com.solnoto.profiler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a profiling section in a hierarchical tree structure.
 */
public class ProfileNode {
    private final String name;
    private final ProfileNode parent;
    /**
     * LinkedHashMap keeps children in the order they were first created, which is the order both
     * report formats print them in.
     */
    private final Map<String, ProfileNode> children = new LinkedHashMap<>();

    private long totalDurationNs = 0;
    private long invocationCount = 0;
    /**
     * Zero means no timing is pending; stop uses this to tell whether start ran since the last
     * stop.
     */
    private long startTimeNs = 0;

    public ProfileNode(String name, ProfileNode parent) {
        this.name = name;
        this.parent = parent;
    }

    public void start() {
        this.startTimeNs = System.nanoTime();
    }

    public void stop() {
        // A stop without a matching start adds nothing and leaves invocationCount unchanged. A
        // second start before stop restarts the timer and discards the earlier begin time.
        if (startTimeNs > 0) {
            long elapsed = System.nanoTime() - startTimeNs;
            totalDurationNs += elapsed;
            invocationCount++;
            startTimeNs = 0;
        }
    }

    public ProfileNode getOrCreateChild(String childName) {
        // Looks the child up by name and builds it with this node as parent only on first use.
        return children.computeIfAbsent(childName, n -> new ProfileNode(n, this));
    }

    public String getName() {
        return name;
    }

    public ProfileNode getParent() {
        return parent;
    }

    public long getTotalDurationNs() {
        return totalDurationNs;
    }

    public long getInvocationCount() {
        return invocationCount;
    }

    public double getTotalDurationMs() {
        return totalDurationNs / 1_000_000.0;
    }

    public Map<String, ProfileNode> getChildren() {
        // Returns a read-only view, so callers cannot add or drop children except through
        // getOrCreateChild.
        return Collections.unmodifiableMap(children);
    }

    /**
     * Recurses through all descendants, zeroing time, counts and any pending start, while leaving
     * the tree shape intact.
     */
    public void reset() {
        totalDurationNs = 0;
        invocationCount = 0;
        startTimeNs = 0;
        for (ProfileNode child : children.values()) {
            child.reset();
        }
    }
}
