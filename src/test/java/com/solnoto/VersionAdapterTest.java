/*
 * Loads each version's SolnoToAdapter from a class name built from the version string. It checks
 * the reported versions, the mod lookup through ModList, client detection, the frustum planes and
 * the log format. The second test loads the same classes in a loader that sees only the mod's own
 * classes, so ModList is absent and every lookup must return false.
 */
package com.solnoto;

import com.solnoto.api.IVersionAdapter;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 5, Version adapters: the twelve SolnoToAdapter classes report their versions, ask Forge's
 * mod list (the stub), log and detect the client.
 */
class VersionAdapterTest {
    private static final String[] VERSIONS = {"1.12.2", "1.13.2", "1.14.2", "1.14.3", "1.14.4", "1.15", "1.15.1",
            "1.15.2", "1.16.1", "1.16.2", "1.16.3", "1.16.5"};

    private static String className(String version) {
        // Dots become underscores to form the package name, so 1.16.5 gives
        // com.solnoto.adapter.v1_16_5.SolnoToAdapter.
        return "com.solnoto.adapter.v" + version.replace('.', '_') + ".SolnoToAdapter";
    }

    @Test
    void everyAdapterReportsVersionsModsAndLogs() throws Exception {
        // The ModList on the test classpath reads loaded mod ids from this comma-separated
        // property and trims spaces. So create counts as loaded and optifine does not.
        System.setProperty("stub.mods", "jei, create");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            for (String version : VERSIONS) {
                IVersionAdapter adapter = (IVersionAdapter) Class.forName(className(version))
                        .getDeclaredConstructor().newInstance();
                // Brackets are stripped before comparing, because the 1.16.5 adapter reports its
                // version as "[1.16.5]".
                assertTrue(adapter.getMinecraftVersion().replaceAll("[\\[\\]]", "").equals(version), version);
                assertFalse(adapter.getForgeVersion().isEmpty());
                assertTrue(adapter.isModLoaded("create"), version);
                assertFalse(adapter.isModLoaded("optifine"), version);
                // The tests run outside a game client, so every adapter must report that it is not
                // in a client environment.
                assertFalse(adapter.isClientEnvironment(), version);
                assertEquals(6, adapter.extractFrustumPlanes().length);
                adapter.logInfo("hello " + version);
                // Each adapter prefixes its log lines with SolnoTo- and its own version, followed
                // by the level.
                assertTrue(log.toString().contains("[SolnoTo-" + version + "] [INFO] hello " + version), version);
            }
        } finally {
            System.setOut(out);
        }
        assertEquals("[1.16.5]", new com.solnoto.adapter.v1_16_5.SolnoToAdapter().getMinecraftVersion());
    }

    @Test
    void withoutForgeNoModIsLoaded() throws Exception {
        System.setProperty("stub.mods", "jei");
        // The directory or jar that holds the mod's main classes, taken from the interface's code
        // source.
        URL mainClasses = IVersionAdapter.class.getProtectionDomain().getCodeSource().getLocation();
        // Using the platform loader as parent hides the test classpath, including ModList, from
        // the adapters loaded here.
        try (URLClassLoader noForge = new URLClassLoader(new URL[]{mainClasses}, ClassLoader.getPlatformClassLoader())) {
            for (String version : VERSIONS) {
                Object adapter = noForge.loadClass(className(version)).getDeclaredConstructor().newInstance();
                // Called by reflection because these classes come from another loader and cannot
                // be cast to this test's IVersionAdapter.
                assertEquals(false, adapter.getClass().getMethod("isModLoaded", String.class).invoke(adapter, "jei"), version);
            }
        }
    }
}
