/*
 * Keeps modules in a concurrent map keyed by their id and drives their lifecycle from one context,
 * which can be published through a static slot. initializeAll inits every registered module and
 * enables those the config allows, then sets the initialized flag. From then on registerModule
 * inits, and may enable, each new module at once. tickAll and renderTickAll reach only enabled
 * modules, reloadConfigAll reaches all of them, and shutdownAll disables the enabled ones, empties
 * the registry and clears the flag.
 */
package com.solnoto.api;

import com.solnoto.config.SolnoToConfig;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lifecycle manager and module registry.
 */
public class OptimizationContext {

    /**
     * Volatile so a context published by one thread is seen by others; it stays null until
     * setInstance is called.
     */
    private static volatile OptimizationContext instance;

    private final IVersionAdapter adapter;
    private final SolnoToConfig config;
    private final Map<String, IOptimizationModule> modules = new ConcurrentHashMap<>();
    private volatile boolean initialized = false;

    public OptimizationContext(IVersionAdapter adapter, SolnoToConfig config) {
        this.adapter = adapter;
        this.config = config;
    }

    public static OptimizationContext getInstance() {
        return instance;
    }

    public static void setInstance(OptimizationContext instance) {
        OptimizationContext.instance = instance;
    }

    public IVersionAdapter getAdapter() {
        return adapter;
    }

    public SolnoToConfig getConfig() {
        return config;
    }

    public void registerModule(IOptimizationModule module) {
        // A module with an id already in the map replaces the earlier entry.
        modules.put(module.getId(), module);
        // Before initializeAll runs, registration only stores the module, and initializeAll inits
        // it later; afterwards it must be set up here or it would never be initialized.
        if (initialized) {
            module.init(this);
            if (config.isModuleEnabled(module.getId())) {
                module.enable();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends IOptimizationModule> T getModule(String moduleId) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller's assignment; an unknown id yields null.
        return (T) modules.get(moduleId);
    }

    public Map<String, IOptimizationModule> getModules() {
        // Read-only view over the live map, so later registrations and shutdownAll's clear show
        // through it.
        return Collections.unmodifiableMap(modules);
    }

    public void initializeAll() {
        for (IOptimizationModule module : modules.values()) {
            module.init(this);
            if (config.isModuleEnabled(module.getId())) {
                module.enable();
                // With a null adapter, modules are still inited and enabled and only the log line
                // is skipped.
                if (adapter != null) {
                    adapter.logInfo("Enabled optimization module: " + module.getName() + " [" + module.getId() + "]");
                }
            } else {
                if (adapter != null) {
                    adapter.logInfo("Optimization module disabled by config: " + module.getName());
                }
            }
        }
        initialized = true;
    }

    public void shutdownAll() {
        for (IOptimizationModule module : modules.values()) {
            if (module.isEnabled()) {
                module.disable();
            }
        }
        // After this, initializeAll finds nothing until modules are registered again.
        modules.clear();
        initialized = false;
    }

    public void tickAll() {
        for (IOptimizationModule module : modules.values()) {
            if (module.isEnabled()) {
                module.onTick();
            }
        }
    }

    public void renderTickAll(float partialTicks) {
        for (IOptimizationModule module : modules.values()) {
            if (module.isEnabled()) {
                module.onRenderTick(partialTicks);
            }
        }
    }

    public void reloadConfigAll() {
        for (IOptimizationModule module : modules.values()) {
            module.onConfigReload();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
