/*
 * Declares the contract each optimization module follows: a string id and name, one-time init with
 * the shared context, enable and disable toggling, and tick, render-tick and config-reload hooks
 * that do nothing unless overridden.
 */
package com.solnoto.api;

/**
 * Performance optimization module SPI.
 */
public interface IOptimizationModule {

    String getId();

    String getName();

    void init(OptimizationContext context);

    void enable();

    void disable();

    boolean isEnabled();

    default void onTick() {}

    default void onRenderTick(float partialTicks) {}

    default void onConfigReload() {}
}
