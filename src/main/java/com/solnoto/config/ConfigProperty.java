/*
 * Holds one typed setting: a fixed key and default plus a current value that starts at the
 * default. Values come in through set or through parseAndSet, which parses text by the declared
 * type and then calls set, so the numeric bounds apply on both paths.
 */
package com.solnoto.config;

/**
 * Strongly typed configuration property with default values, min/max bounds, and parsing.
 */
public class ConfigProperty<T> {
    private final String key;
    private final T defaultValue;
    private final String comment;
    private final Class<T> type;
    private final T minValue;
    private final T maxValue;

    private T value;

    public ConfigProperty(String key, T defaultValue, String comment, Class<T> type) {
        this(key, defaultValue, comment, type, null, null);
    }

    public ConfigProperty(String key, T defaultValue, String comment, Class<T> type, T minValue, T maxValue) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.comment = comment;
        this.type = type;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String getKey() {
        return key;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        this.value = clampValue(newValue);
    }

    public String getComment() {
        return comment;
    }

    public Class<T> getType() {
        return type;
    }

    /**
     * Bounds apply only to Number candidates, and only for a bound that is non-null; the default
     * passed to the constructor is stored without clamping. For worker_threads with bounds 0..32,
     * a candidate of 40 returns 32 and -1 returns 0.
     */
    @SuppressWarnings("unchecked")
    private T clampValue(T candidate) {
        if (candidate instanceof Number) {
            if (minValue instanceof Number && ((Comparable<T>) candidate).compareTo(minValue) < 0) {
                return minValue;
            }
            if (maxValue instanceof Number && ((Comparable<T>) candidate).compareTo(maxValue) > 0) {
                return maxValue;
            }
        }
        return candidate;
    }

    /**
     * Parses the given text according to the property type and sets it; invalid input is ignored.
     */
    @SuppressWarnings("unchecked")
    public void parseAndSet(String text) {
        // Null or blank text leaves the current value unchanged.
        if (text == null || text.trim().isEmpty()) return;
        String trimmed = text.trim();
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
            // word stores false. A number that fails to parse throws NumberFormatException, which
            // the catch below swallows, so the old value stays.
            if (type == Boolean.class) {
                set((T) (Boolean) Boolean.parseBoolean(trimmed));
            } else if (type == Integer.class) {
                set((T) (Integer) Integer.parseInt(trimmed));
            } else if (type == Double.class) {
                set((T) (Double) Double.parseDouble(trimmed));
            } else if (type == Float.class) {
                set((T) (Float) Float.parseFloat(trimmed));
            } else if (type == String.class) {
                // Strips one surrounding pair of double quotes, matching how toToml writes string
                // values. A lone quote character passes both checks but has length 1, so it is
                // kept as is.
                if (trimmed.startsWith("\"") && trimmed.endsWith("\"") && trimmed.length() >= 2) {
                    trimmed = trimmed.substring(1, trimmed.length() - 1);
                }
                set((T) trimmed);
            }
        } catch (Exception e) {
            // Silently ignore invalid inputs
        }
    }
}
