/*
 * Names the stress categories the adaptive analyzer can report, each with a short display title
 * and a one-sentence explanation.
 */
package com.solnoto.adaptive;

/**
 * Enum indicating engine pipeline stress vectors.
 */
public enum BottleneckType {
    CPU_BOUND("CPU Bound", "Tick time or entity/logic processing is constraining frame rate."),
    GPU_BOUND("GPU Bound", "Rendering pipeline and fill rate/shaders are constraining frame rate."),
    CHUNK_BOUND("Chunk Pipeline Bound", "Subchunk meshing and terrain uploads are lagging behind camera motion."),
    /**
     * In the adaptive tuning step, this is the only type that purges native buffers and clears the
     * render mesh cache.
     */
    MEMORY_BOUND("Memory / GC Bound", "Frequent garbage collection cycles are causing frame micro-stutters."),
    BALANCED("Balanced", "System performance is optimal without major resource bottlenecks.");

    private final String title;
    private final String description;

    BottleneckType(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
}
