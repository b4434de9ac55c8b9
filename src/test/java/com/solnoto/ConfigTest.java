/*
 * Checks SolnoToConfig through ConfigSerializer in both directions: a file saved and loaded back,
 * text parsing with clamping and rejected input, presets, and the module switches. The property
 * helper reaches any setting by category and key, and the value type comes from each call site.
 */
package com.solnoto;

import com.solnoto.api.PerformancePreset;
import com.solnoto.config.ConfigSerializer;
import com.solnoto.config.ConfigProperty;
import com.solnoto.config.SolnoToConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 3, Config: SolnoToConfig saved to and loaded from its TOML file, bounds, presets and the
 * module switches.
 */
class ConfigTest {

    /**
     * T is inferred where the helper is called, as in the int cast for max_worker_threads below.
     */
    private static <T> ConfigProperty<T> property(SolnoToConfig config, String category, String key) {
        return config.getCategories().get(category).getProperty(key);
    }

    @Test
    void savedConfigLoadsBackThroughTheFile(@TempDir File dir) throws Exception {
        SolnoToConfig saved = new SolnoToConfig();
        saved.applyPreset(PerformancePreset.CONSERVATIVE);
        property(saved, "chunks", "worker_threads").set(6);
        // The sub directory does not exist yet, so saving has to create it.
        File file = new File(dir, "sub/solnoto.toml");
        ConfigSerializer.saveToFile(saved, file);

        SolnoToConfig loaded = new SolnoToConfig();
        ConfigSerializer.loadFromFile(loaded, file);
        assertEquals(PerformancePreset.CONSERVATIVE, loaded.getPreset());
        assertFalse(loaded.isChunkAsyncRebuildEnabled());
        assertFalse(loaded.isRenderingOcclusionCullingEnabled());
        // 6 was set after the preset was applied and comes back from the file, so loading the
        // preset name does not overwrite the explicit value.
        assertEquals(6, loaded.getChunkWorkerThreads());
    }

    @Test
    void missingFileIsWrittenWithTheCurrentValues(@TempDir File dir) throws Exception {
        File file = new File(dir, "solnoto.toml");
        // Loading a missing file writes one with the current values instead of failing.
        ConfigSerializer.loadFromFile(new SolnoToConfig(), file);
        assertTrue(file.isFile());
        // The TOML output includes a [benchmark] section header.
        assertTrue(ConfigSerializer.toToml(new SolnoToConfig()).contains("[benchmark]"));
    }

    @Test
    void numbersAreClampedAndBadInputIsIgnored() {
        SolnoToConfig config = new SolnoToConfig();
        // Each line checks one parsing rule: a preset name in another case, out-of-range numbers,
        // non-numeric text, a key under an unknown section, and a valid key under a known one.
        ConfigSerializer.fromToml(config, String.join("\n",
                "preset = \"Aggressive\"",
                "[chunks]",
                "  worker_threads = 64",
                "[benchmark]",
                "  duration_seconds = 1",
                "[threading]",
                "  max_worker_threads = many",
                "[bogus]",
                "  async_rebuild = false",
                "[world]",
                "  redstone_optimizations = false"));
        // 64 is clamped down to 32, and a duration of 1 is raised to 3.
        assertEquals(32, config.getChunkWorkerThreads());
        assertEquals(3, config.getBenchmarkDurationSeconds());
        // many is not a number, so the default of 8 stays.
        assertEquals(8, (int) property(config, "threading", "max_worker_threads").get());
        // That async_rebuild line sits under the unknown [bogus] section, so the chunks value
        // keeps its default.
        assertTrue(config.isChunkAsyncRebuildEnabled());
        assertFalse(config.isWorldRedstoneOptimizationsEnabled());
        assertEquals(PerformancePreset.AGGRESSIVE, config.getPreset());

        // parseAndSet clamps as well: -1 becomes the lower bound 0.
        property(config, "chunks", "worker_threads").parseAndSet("-1");
        assertEquals(0, config.getChunkWorkerThreads());
    }

    @Test
    void presetsSetTheirTogglesAndNamesFallBackToBalanced() {
        SolnoToConfig config = new SolnoToConfig();
        config.applyPreset(PerformancePreset.CONSERVATIVE);
        assertEquals(PerformancePreset.CONSERVATIVE, config.getPreset());
        // Conservative turns entity tick throttling off and Extreme turns it on.
        assertFalse(config.isEntityTickThrottlingEnabled());
        config.applyPreset(PerformancePreset.EXTREME);
        assertEquals(PerformancePreset.EXTREME, config.getPreset());
        assertTrue(config.isEntityTickThrottlingEnabled());

        // Names match without regard to case; an unknown name or null gives BALANCED.
        assertEquals(PerformancePreset.AGGRESSIVE, PerformancePreset.fromString("aggressive"));
        assertEquals(PerformancePreset.CUSTOM, PerformancePreset.fromString("Custom"));
        assertEquals(PerformancePreset.BALANCED, PerformancePreset.fromString("turbo"));
        assertEquals(PerformancePreset.BALANCED, PerformancePreset.fromString(null));
    }

    @Test
    void renderNeedsEitherCullingToggleAndUnknownIdsAreEnabled() {
        SolnoToConfig config = new SolnoToConfig();
        // With only frustum culling off, render stays enabled; it goes off only once occlusion
        // culling is off too.
        property(config, "rendering", "frustum_culling").set(false);
        assertTrue(config.isModuleEnabled("render"));
        property(config, "rendering", "occlusion_culling").set(false);
        assertFalse(config.isModuleEnabled("render"));
        // An id with no switch tested here, extreme, reads as enabled.
        assertTrue(config.isModuleEnabled("extreme"));
    }
}
