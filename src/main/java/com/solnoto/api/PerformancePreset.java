/*
 * Lists the selectable performance profiles, each with a display name and a description, and
 * parses a preset from user text.
 */
package com.solnoto.api;

/**
 * Game performance profile presets.
 */
public enum PerformancePreset {

    CONSERVATIVE("Conservative", "Maximum stability, minimal intervention. Ideal for heavily modded unstable packs."),
    BALANCED("Balanced", "Default mode. Highly optimized without any visible change to rendering or game mechanics."),
    AGGRESSIVE("Aggressive", "Advanced algorithmic culling, high concurrency, and aggressive CPU caching."),
    EXTREME("Extreme", "Maximum possible optimization and throughput. All safe cutting-edge optimizations enabled."),
    CUSTOM("Custom", "Custom user-defined settings.");

    private final String displayName;
    private final String description;

    PerformancePreset(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matches either the constant name or the display name, ignoring case, so "extreme" and
     * "Extreme" both give EXTREME. Any other text, and null as well, since equalsIgnoreCase(null)
     * is false, falls back to BALANCED.
     */
    public static PerformancePreset fromString(String name) {
        for (PerformancePreset preset : values()) {
            if (preset.name().equalsIgnoreCase(name) || preset.displayName.equalsIgnoreCase(name)) {
                return preset;
            }
        }
        return BALANCED;
    }
}
