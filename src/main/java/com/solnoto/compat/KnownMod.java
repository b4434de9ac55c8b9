/*
 * Lists the mods the compatibility layer recognizes, each with its loader mod ID, display name and
 * short description. ModConflictDetector reads getModId() to ask the platform adapter whether that
 * mod is loaded.
 */
package com.solnoto.compat;

/**
 * Known popular mods that SolnoTo optimizes around or detects conflicts with.
 */
public enum KnownMod {
    OPTIFINE("optifine", "OptiFine", "Custom rendering and shader pipeline"),
    SODIUM("sodium", "Sodium", "High-performance modern OpenGL render engine"),
    RUBIDIUM("rubidium", "Rubidium", "Forge port of Sodium"),
    EMBEDDIUM("embeddium", "Embeddium", "Modernized Forge/NeoForge port of Sodium"),
    OCULUS("oculus", "Oculus", "Forge shaderpack loader"),
    IRIS("iris", "Iris", "Modern shader engine"),
    /**
     * This constant and the four after it have no default rule in ModConflictDetector, so
     * detecting them triggers nothing there.
     */
    CREATE("create", "Create", "High-speed kinematic simulation and contraption rendering"),
    JEI("jei", "Just Enough Items", "Recipe item indexer"),
    JOURNEYMAP("journeymap", "JourneyMap", "Real-time surface mapper"),
    FERRITECORE("ferritecore", "FerriteCore", "Memory usage reduction"),
    MODERNFIX("modernfix", "ModernFix", "All-in-one bugfix and optimization engine");

    /**
     * Matched as an exact string against the platform's loaded mods, so it must equal the ID the
     * mod registers.
     */
    private final String modId;
    private final String displayName;
    private final String description;

    KnownMod(String modId, String displayName, String description) {
        this.modId = modId;
        this.displayName = displayName;
        this.description = description;
    }

    public String getModId() {
        return modId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }
}
