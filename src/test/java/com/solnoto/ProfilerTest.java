package com.solnoto;

import com.solnoto.profiler.ProfileNode;
import com.solnoto.profiler.SolnoToProfiler;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 12, Profiler: SolnoToProfiler nests sections, reports them as text and JSON, and resets.
 */
class ProfilerTest {

    @Test
    void nestedSectionsAreReportedExportedAndReset() {
        SolnoToProfiler profiler = SolnoToProfiler.get();
        profiler.reset();
        for (int i = 0; i < 2; i++) {
            profiler.push(SolnoToProfiler.SECTION_CHUNKS);
            profiler.push("Mesh \"slice\"");
            profiler.pop();
            profiler.pop();
        }
        profiler.pop();

        ProfileNode chunks = profiler.getRoot().getChildren().get("Chunks");
        assertEquals(2, chunks.getInvocationCount());
        assertEquals(2, chunks.getChildren().get("Mesh \"slice\"").getInvocationCount());
        assertTrue(profiler.generateReport().contains("\n  Mesh \"slice\""));
        assertTrue(profiler.exportJson().contains("\"name\": \"Mesh \\\"slice\\\"\""));

        profiler.reset();
        assertEquals(0, chunks.getInvocationCount());
        assertTrue(profiler.exportJson().contains("\"invocations\": 0"));
    }
}
