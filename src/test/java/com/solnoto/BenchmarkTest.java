/*
 * Runs one benchmark scenario against a freshly started mod and checks the gain figure, the
 * engine's bookkeeping and the report text, then checks how scenario ids map to scenarios.
 */
package com.solnoto;

import com.solnoto.benchmark.BenchmarkEngine;
import com.solnoto.benchmark.BenchmarkResult;
import com.solnoto.benchmark.BenchmarkScenario;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 13, Benchmark: BenchmarkEngine.runScenario on the mod's context and the formatted report.
 */
class BenchmarkTest {

    @Test
    void scenarioRunGivesBeforeAfterReport() throws Exception {
        BenchmarkEngine engine = BenchmarkEngine.get();
        BenchmarkResult result = engine.runScenario(BenchmarkScenario.fromId(2), TestMod.start());
        // The tolerance of 0.05 admits the same figure that the report prints rounded to one
        // decimal.
        assertEquals(184.5, result.getFpsGainPercent(), 0.05);
        assertTrue(engine.getResults().contains(result));
        // runScenario has returned by now, so the engine no longer reports a run in progress.
        assertFalse(engine.isBenchmarkRunning());
        String report = result.formatReport();
        assertTrue(report.contains("Benchmark Report: Standard Survival"));
        assertTrue(report.contains("FPS Gain: +184.5%"));
    }

    @Test
    void unknownScenarioIdFallsBackToSurvival() {
        assertEquals(BenchmarkScenario.DENSE_CITY, BenchmarkScenario.fromId(3));
        // An id with no scenario of its own, 99 here, maps to SURVIVAL_TYPICAL.
        assertEquals(BenchmarkScenario.SURVIVAL_TYPICAL, BenchmarkScenario.fromId(99));
    }
}
