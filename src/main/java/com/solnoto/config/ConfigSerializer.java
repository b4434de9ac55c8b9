/*
 * Converts a SolnoToConfig to and from a small TOML-like text and moves that text to and from a
 * UTF-8 file. toToml writes the general category's properties first with no section header, then
 * every other category as a [name] block. fromToml reads the lines back, treating everything
 * before the first header as general, and routes each key = value pair to
 * ConfigProperty.parseAndSet. loadFromFile reads a file and hands its text to fromToml, or writes
 * the current config through saveToFile when the file is missing.
 */
package com.solnoto.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Simple single-file TOML serializer and parser for the SolnoTo configuration.
 */
public final class ConfigSerializer {
    private ConfigSerializer() {}

    /**
     * Serializes the SolnoTo configuration into a commented TOML representation.
     */
    public static String toToml(SolnoToConfig config) {
        StringBuilder builder = new StringBuilder(2048);
        builder.append("# ========================================================\n");
        builder.append("# SolnoTo Configuration File\n");
        builder.append("# Performance first, visual quality intact.\n");
        builder.append("# ========================================================\n\n");

        for (ConfigCategory category : config.getCategories().values()) {
            // General properties are written with no header and are always quoted. fromToml treats
            // lines before the first header as general, so this layout works only while general is
            // the first category in iteration order; otherwise its keys would fall under the
            // previous section.
            if ("general".equals(category.getName())) {
                for (ConfigProperty<?> property : category.getProperties().values()) {
                    builder.append("# ").append(property.getComment()).append("\n");
                    builder.append(property.getKey()).append(" = \"").append(property.get()).append("\"\n\n");
                }
                continue;
            }

            builder.append("# --------------------------------------------------------\n");
            builder.append("# ").append(category.getComment()).append("\n");
            builder.append("# --------------------------------------------------------\n");
            builder.append("[").append(category.getName()).append("]\n");

            for (ConfigProperty<?> property : category.getProperties().values()) {
                builder.append("  # ").append(property.getComment()).append("\n");
                Object val = property.get();
                // Only String values are quoted, and parseAndSet strips the quotes again for
                // String properties. Booleans and numbers print through toString, for example
                // worker_threads = 0.
                if (val instanceof String) {
                    builder.append("  ").append(property.getKey()).append(" = \"").append(val).append("\"\n");
                } else {
                    builder.append("  ").append(property.getKey()).append(" = ").append(val).append("\n");
                }
            }
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Parses the TOML content and updates the matching config properties.
     */
    public static void fromToml(SolnoToConfig config, String content) {
        // Null or empty content changes nothing.
        if (content == null || content.isEmpty()) return;

        try (BufferedReader reader = new BufferedReader(new StringReader(content))) {
            String line;
            // Keys that appear before any [section] line belong to general, matching how toToml
            // writes that category.
            String currentCategoryName = "general";

            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                // Lines are trimmed first, so indented comment lines such as "  # ..." are also
                // skipped.
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;

                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    // The header text is trimmed, so [ chunks ] selects chunks. An unknown name
                    // sends the keys that follow nowhere until the next known header.
                    currentCategoryName = trimmed.substring(1, trimmed.length() - 1).trim();
                    continue;
                }

                // The line is split at the first =, so a value may itself contain =; lines with no
                // = are ignored.
                int eqIndex = trimmed.indexOf('=');
                if (eqIndex != -1) {
                    String key = trimmed.substring(0, eqIndex).trim();
                    String valueStr = trimmed.substring(eqIndex + 1).trim();

                    // Unknown categories and keys are skipped, and a value that does not parse
                    // leaves its property unchanged. A partial file therefore updates only what it
                    // names.
                    ConfigCategory category = config.getCategories().get(currentCategoryName);
                    if (category != null) {
                        ConfigProperty<?> property = category.getProperty(key);
                        if (property != null) {
                            property.parseAndSet(valueStr);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Safe failure
        }
    }

    /**
     * Writes the serialized config to the target file, creating parent directories if needed.
     */
    public static void saveToFile(SolnoToConfig config, File file) throws IOException {
        // Missing parent directories are created, and an existing file is overwritten with the
        // full toToml output.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(toToml(config));
        }
    }

    /**
     * Loads settings from the configuration file, writing the current config if the file does not exist.
     */
    public static void loadFromFile(SolnoToConfig config, File file) throws IOException {
        // When no file exists, one is created from the current in-memory values and nothing is
        // read back.
        if (!file.exists()) {
            saveToFile(config, file);
            return;
        }

        // The file's byte length only sizes the buffer. Lines are rejoined with \n, and readLine
        // already drops \r, so CRLF files parse the same as LF ones.
        StringBuilder contents = new StringBuilder((int) file.length());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                contents.append(line).append("\n");
            }
        }

        fromToml(config, contents.toString());
    }
}
