/*
 * Turns a ProfileNode tree into a fixed-width text table or an indented JSON document. Both
 * formats skip the root line itself and recurse depth-first through its children in insertion
 * order. The text form indents names by depth and gives each node's share of the total time: root's
 * own, or the sum of its top-level sections when root was never timed. The JSON form nests child
 * arrays and escapes names through escapeJson.
 */
package com.solnoto.profiler;

import java.util.Locale;

/**
 * Formatting and serialization utilities for SolnoTo Profiler reports.
 */
public final class ProfileReport {

    private ProfileReport() {
    }

    /**
     * Formats a human-readable text report of the hierarchical profiler tree.
     */
    public static String formatReport(ProfileNode root) {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("========================================================\n");
        sb.append(" SolnoTo Diagnostic Profiler Report\n");
        sb.append("========================================================\n");
        sb.append(String.format("%-32s | %-12s | %-10s | %-8s\n", 
            "Section", "Time (ms)", "Calls", "Share %"));
        sb.append("------------------------------------------------------------------------\n");

        // Shares are measured against root's own recorded time, or against the sum of its
        // top-level sections when root was never timed.
        double rootTotalMs = totalMs(root);
        // Keeps the division in appendNodeText from dividing by zero when nothing has recorded
        // time.
        if (rootTotalMs <= 0) {
            rootTotalMs = 0.001;
        }

        // Top-level sections print at depth 0; root contributes no row of its own.
        for (ProfileNode child : root.getChildren().values()) {
            appendNodeText(sb, child, 0, rootTotalMs);
        }

        sb.append("========================================================\n");
        return sb.toString();
    }

    /**
     * Root's own recorded time, or the sum of its top-level sections' times when root has none.
     */
    private static double totalMs(ProfileNode root) {
        double total = root.getTotalDurationMs();
        if (total <= 0) {
            for (ProfileNode child : root.getChildren().values()) {
                total += child.getTotalDurationMs();
            }
        }
        return total;
    }

    private static void appendNodeText(StringBuilder sb, ProfileNode node, int depth, double baseTimeMs) {
        // Two spaces per depth level, so a node at depth 2 gets four leading spaces before its
        // name.
        String indent = "";
        for (int i = 0; i < depth; i++) {
            indent += "  ";
        }

        String displayName = indent + node.getName();
        // The indent counts toward the 32-character column, so deep nodes lose more of their name
        // to truncation.
        if (displayName.length() > 32) {
            displayName = displayName.substring(0, 32);
        }

        double totalMs = node.getTotalDurationMs();
        // Every row uses the same total: a 5 ms node under a 20 ms total shows 25.0% whatever
        // its depth.
        double sharePct = (totalMs / baseTimeMs) * 100.0;

        sb.append(String.format("%-32s | %10.3f ms | %10d | %6.1f%%\n",
            displayName, totalMs, node.getInvocationCount(), sharePct));

        for (ProfileNode child : node.getChildren().values()) {
            appendNodeText(sb, child, depth + 1, baseTimeMs);
        }
    }

    /**
     * Exports profiling results into a JSON formatted string.
     */
    public static String toJson(ProfileNode root) {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("{\n");
        sb.append("  \"profiler\": {\n");
        sb.append("    \"root\": \"").append(escapeJson(root.getName())).append("\",\n");
        // Locale.US forces a dot as the decimal separator, so the number stays valid JSON under
        // locales that use a comma.
        sb.append("    \"total_time_ms\": ").append(String.format(Locale.US, "%.3f", totalMs(root))).append(",\n");
        sb.append("    \"sections\": [\n");

        int count = 0;
        int size = root.getChildren().size();
        for (ProfileNode child : root.getChildren().values()) {
            appendNodeJson(sb, child, "      ");
            count++;
            // A comma is written after every entry except the last, so a list of 3 gets commas
            // after the first and second only.
            if (count < size) {
                sb.append(",");
            }
            sb.append("\n");
        }

        sb.append("    ]\n");
        sb.append("  }\n");
        sb.append("}\n");
        return sb.toString();
    }

    private static void appendNodeJson(StringBuilder sb, ProfileNode node, String indent) {
        sb.append(indent).append("{\n");
        sb.append(indent).append("  \"name\": \"").append(escapeJson(node.getName())).append("\",\n");
        sb.append(indent).append("  \"time_ms\": ").append(String.format(Locale.US, "%.3f", node.getTotalDurationMs())).append(",\n");
        sb.append(indent).append("  \"invocations\": ").append(node.getInvocationCount());

        // The "children" key appears only on nodes that have children; leaves end right after
        // "invocations".
        if (!node.getChildren().isEmpty()) {
            sb.append(",\n");
            sb.append(indent).append("  \"children\": [\n");

            int count = 0;
            int size = node.getChildren().size();
            for (ProfileNode child : node.getChildren().values()) {
                appendNodeJson(sb, child, indent + "    ");
                count++;
                if (count < size) {
                    sb.append(",");
                }
                sb.append("\n");
            }
            sb.append(indent).append("  ]\n");
        } else {
            sb.append("\n");
        }
        sb.append(indent).append("}");
    }

    /**
     * Escapes quotes, backslashes and control characters for use inside a JSON string.
     */
    private static String escapeJson(String value) {
        // A null name comes back as the text null, which callers still wrap in quotes.
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
