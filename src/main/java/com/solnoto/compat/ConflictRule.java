package com.solnoto.compat;

import com.solnoto.api.OptimizationContext;

import java.util.function.Consumer;

/**
 * Represents a rule applied to resolve conflicts or adjust optimization strategies
 * if a specific incompatible mod is detected.
 */
public class ConflictRule {
    /**
     * Pairs one mod with an action run when that mod is found loaded.
     */
    private final KnownMod targetMod;
    private final String description;
    private final Consumer<OptimizationContext> resolutionAction;

    public ConflictRule(KnownMod targetMod, String description, Consumer<OptimizationContext> resolutionAction) {
        this.targetMod = targetMod;
        this.description = description;
        this.resolutionAction = resolutionAction;
    }

    public KnownMod getTargetMod() {
        return targetMod;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A rule with no action still counts as applied by the detector and is logged.
     */
    public void apply(OptimizationContext context) {
        if (resolutionAction != null) {
            resolutionAction.accept(context);
        }
    }
}
