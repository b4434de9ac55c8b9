/*
 * Exercises the shared SolnoToProfiler obtained through get(). Pushing and popping named sections
 * builds a tree of nodes with invocation counts. The tree is reported as indented text and
 * exported as JSON, and reset sets the counts back to zero. Each test calls reset first because
 * every test gets the same profiler.
 */
package com.solnoto;

import com.solnoto.profiler.ProfileNode;
import com.solnoto.profiler.SolnoToProfiler;
import org.junit.jupiter.api.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
            // The name contains quotes, so the JSON export must escape them as \".
            profiler.push("Mesh \"slice\"");
            profiler.pop();
            profiler.pop();
        }
        // This pop has no section open. The test expects it to be tolerated without throwing or
        // changing any count.
        profiler.pop();

        ProfileNode chunks = profiler.getRoot().getChildren().get("Chunks");
        assertEquals(2, chunks.getInvocationCount());
        assertEquals(2, chunks.getChildren().get("Mesh \"slice\"").getInvocationCount());
        assertTrue(profiler.generateReport().contains("\n  Mesh \"slice\""));
        assertTrue(profiler.exportJson().contains("\"name\": \"Mesh \\\"slice\\\"\""));

        profiler.reset();
        // The node read before reset now reports 0, so reset zeroes existing nodes rather than
        // handing out new ones.
        assertEquals(0, chunks.getInvocationCount());
        assertTrue(profiler.exportJson().contains("\"invocations\": 0"));
    }

    @Test
    void sharesAndTotalComeFromTheTopLevelSectionsWhenRootIsNotTimed() throws Exception {
        SolnoToProfiler profiler = SolnoToProfiler.get();
        profiler.reset();
        profiler.push(SolnoToProfiler.SECTION_RENDERING);
        profiler.push(SolnoToProfiler.SECTION_CHUNKS);
        // The sleep gives the nested section measurable time. With only Rendering at top level,
        // its share must be 100%.
        Thread.sleep(5);
        profiler.pop();
        profiler.pop();
        assertEquals(100.0, share(profiler.generateReport(), "Rendering"), 0.001);

        profiler.push(SolnoToProfiler.SECTION_LIGHTING);
        Thread.sleep(2);
        profiler.pop();
        String report = profiler.generateReport();
        // Two top-level sections must split 100% between them, allowing 0.2 points for rounding.
        // Chunks, nested under Rendering, is not counted a second time.
        assertEquals(100.0, share(report, "Rendering") + share(report, "Lighting"), 0.2);

        String json = profiler.exportJson();
        double sections = 0;
        // Matches only nodes indented by exactly eight spaces, which are the top-level sections.
        // Deeper nodes have more spaces before the quote and do not match.
        Matcher topLevel = Pattern.compile("\n {8}\"time_ms\": ([0-9.]+)").matcher(json);
        while (topLevel.find()) {
            sections += Double.parseDouble(topLevel.group(1));
        }
        Matcher total = Pattern.compile("\"total_time_ms\": ([0-9.]+)").matcher(json);
        assertTrue(total.find());
        // At least 5 ms plus 2 ms was slept, so the top-level times must sum to more than 7. The
        // total must equal that sum.
        assertTrue(sections > 7, json);
        assertEquals(sections, Double.parseDouble(total.group(1)), 0.002);
    }

    /** The Share % column of the report row that starts with the section's name. */
    private static double share(String report, String section) {
        for (String row : report.split("\n")) {
            if (row.startsWith(section + " ")) {
                // Takes the text after the last '|' as the share cell and strips '%'. A decimal
                // comma becomes a point, so a row printed as 12,5 still parses.
                String cell = row.substring(row.lastIndexOf('|') + 1).replace("%", "").replace(',', '.');
                return Double.parseDouble(cell.trim());
            }
        }
        // Failing with the whole report shows which rows were actually there.
        throw new AssertionError(section + " not in\n" + report);
    }
}
