/*
 * Enumerates the benchmark scenarios, each with a numeric id from 1 to 7, a display name and a
 * description, and resolves a scenario from its id.
 */
package com.solnoto.benchmark;

/**
 * Predefined benchmark test scenarios.
 */
public enum BenchmarkScenario {

    EMPTY_WORLD(1, "Empty World", "Baseline rendering throughput with minimal geometry"),
    SURVIVAL_TYPICAL(2, "Standard Survival", "Normal terrain, basic trees, terrain lighting, standard mobs"),
    DENSE_CITY(3, "Dense City / Megabuild", "Extremely dense geometry with complex multi-layer transparent blocks"),
    ENTITY_SWARM(4, "Entity Swarm", "1,000+ mobs exercising collision and AI ticking paths"),
    HEAVY_REDSTONE(5, "Complex Redstone", "High-frequency clock circuits and piston signal cascades"),
    HIGH_RENDER_DISTANCE(6, "Extreme Render Distance", "32+ chunk view radius exercising async meshing & frustum tests"),
    HEAVY_MODPACK(7, "Heavy Modpack Environment", "Simulated heavy modpack with custom animations and block models");

    /**
     * Set explicitly and equal to ordinal + 1 here, so reordering constants does not change it.
     */
    private final int id;
    private final String displayName;
    private final String description;

    BenchmarkScenario(int id, String displayName, String description) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Linear scan over all constants. Any id without a match, such as 0 or 8, returns
     * SURVIVAL_TYPICAL rather than null, so callers cannot tell bad input from a real choice of 2.
     */
    public static BenchmarkScenario fromId(int id) {
        for (BenchmarkScenario scenario : values()) {
            if (scenario.id == id) {
                return scenario;
            }
        }
        return SURVIVAL_TYPICAL;
    }
}
