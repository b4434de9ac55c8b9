/*
 * Records nested timing sections into one shared tree, with each thread keeping its own stack of
 * open sections. push looks up or creates a child under the section on top of the calling thread's
 * stack, or under root if the stack is empty, starts it and pushes it. pop stops the top node and
 * removes it. Report and JSON export both walk the same root through ProfileReport. The single
 * instance is reached through get().
 */
package com.solnoto.profiler;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Central performance profiler for SolnoTo. Features:
 * - Hierarchical instrumentation trees.
 * - Nanosecond timing via System.nanoTime.
 * - Per-thread section stacks.
 * - Text / JSON exporters.
 */
public final class SolnoToProfiler {

    public static final String SECTION_RENDERING = "Rendering";
    public static final String SECTION_CHUNKS = "Chunks";
    public static final String SECTION_ENTITIES = "Entities";
    public static final String SECTION_WORLD_TICK = "World Tick";
    public static final String SECTION_LIGHTING = "Lighting";
    public static final String SECTION_PARTICLES = "Particles";
    public static final String SECTION_GUI = "GUI";
    public static final String SECTION_GC = "GC";
    public static final String SECTION_NETWORK = "Network";

    /**
     * Created eagerly when the class loads and handed out by get(), so every caller shares one
     * root tree.
     */
    private static final SolnoToProfiler INSTANCE = new SolnoToProfiler();
    
    // Root node of the performance tree
    private final ProfileNode root = new ProfileNode("root", null);
    
    // Thread-local stacks for tracking nested timers
    private final ThreadLocal<Deque<ProfileNode>> currentStack = ThreadLocal.withInitial(ArrayDeque::new);

    // Enabled state
    private volatile boolean profilingActive = true;

    private SolnoToProfiler() {
    }

    public static SolnoToProfiler get() {
        return INSTANCE;
    }

    /**
     * Pushes a new timer section onto the current thread's stack.
     * @param sectionName Name of the timer section.
     */
    public void push(String sectionName) {
        // Both push and pop do nothing while profiling is off, so only toggle when no sections are
        // open. A section pushed while active is stopped only by a pop made while active.
        if (!profilingActive) return;

        Deque<ProfileNode> stack = currentStack.get();
        // Nesting comes from the thread's own stack. Two threads pushing "Chunks" at top level
        // both land on the same root child.
        ProfileNode parent = stack.isEmpty() ? root : stack.peek();
        // The same name under the same parent reuses one node, so repeated push("Chunks")/pop
        // pairs add up time and calls on a single entry.
        ProfileNode child = parent.getOrCreateChild(sectionName);
        child.start();
        stack.push(child);
    }

    /**
     * Pops the active timer.
     */
    public void pop() {
        if (!profilingActive) return;

        Deque<ProfileNode> stack = currentStack.get();
        // A pop with no open section is ignored rather than failing.
        if (!stack.isEmpty()) {
            ProfileNode node = stack.pop();
            node.stop();
        }
    }

    /**
     * Resets all counters and clears the current thread's stack.
     */
    public void reset() {
        root.reset();
        // Counters are cleared across the whole tree, but only the calling thread's stack is
        // emptied; other threads keep their open nodes.
        currentStack.get().clear();
    }

    public ProfileNode getRoot() {
        return root;
    }

    /**
     * Generates a human-readable text representation of the profiling report.
     */
    public String generateReport() {
        return ProfileReport.formatReport(root);
    }

    /**
     * Serializes profiler tree into an indented JSON string.
     */
    public String exportJson() {
        return ProfileReport.toJson(root);
    }

    public boolean isProfilingActive() {
        return profilingActive;
    }

    public void setProfilingActive(boolean active) {
        this.profilingActive = active;
    }
}
