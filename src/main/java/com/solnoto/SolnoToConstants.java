package com.solnoto;

/**
 * Centralized constants for SolnoTo.
 */
public final class SolnoToConstants {
    /**
     * These values are duplicated as literals in SolnoToMod; changing one here does not update the
     * others.
     */
    public static final String MOD_ID = "solnoto";
    public static final String MOD_NAME = "SolnoTo";
    public static final String MOD_VERSION = "2.4.0";
    public static final String MOD_DESCRIPTION = "High-performance modular Minecraft optimization engine";
    public static final String MOD_URL = "https://project-home.example/repo";
    public static final String LOG_PREFIX = "[SolnoTo] ";

    private SolnoToConstants() {
        // Prevent instantiation
    }
}
