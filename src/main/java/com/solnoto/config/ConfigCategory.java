/*
 * Holds one named section of settings, with properties keyed by their key in insertion order,
 * which is the order ConfigSerializer writes them. Adding a property whose key is already present
 * replaces the earlier property but keeps that key's original position.
 */
package com.solnoto.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a configuration category containing grouped properties.
 */
public class ConfigCategory {
    private final String name;
    private final String comment;
    private final Map<String, ConfigProperty<?>> properties = new LinkedHashMap<>();

    public ConfigCategory(String name, String comment) {
        this.name = name;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public void addProperty(ConfigProperty<?> property) {
        properties.put(property.getKey(), property);
    }

    /**
     * Returns null for an absent key. The cast is unchecked, so asking for the wrong T fails only
     * later, where the value is used.
     */
    @SuppressWarnings("unchecked")
    public <T> ConfigProperty<T> getProperty(String key) {
        return (ConfigProperty<T>) properties.get(key);
    }

    public Map<String, ConfigProperty<?>> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
