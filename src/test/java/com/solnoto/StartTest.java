/*
 * Starts the mod through TestMod and checks what init leaves behind. That is a default config file
 * when none existed, seven enabled modules, the context set as the shared instance, and log lines
 * captured from System.out. The second test checks that a module switched off by its config is
 * initialised but left disabled.
 */
package com.solnoto;

import com.solnoto.api.IOptimizationModule;
import com.solnoto.api.OptimizationContext;
import com.solnoto.chunks.ChunkOptimizer;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 1, Start: new SolnoToMod().init() reads or writes the config, registers and enables the
 * seven modules, scans for conflicts and logs the init line.
 */
class StartTest {

    @Test
    void initWritesDefaultsEnablesSevenModulesAndLogs() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Output is captured only around init. System.out is restored in finally, so a failing
        // start does not leave later tests writing into the buffer.
        System.setOut(new PrintStream(log, true));
        OptimizationContext context;
        try {
            context = TestMod.start();
        } finally {
            System.setOut(out);
        }

        // start() passes no TOML and deletes any existing file, so this line can only come from
        // the defaults that init wrote.
        assertTrue(Files.readString(TestMod.CONFIG.toPath()).contains("async_rebuild = true"));
        assertEquals(Set.of("render", "chunks", "entities", "lighting", "world", "adaptive", "extreme"),
                context.getModules().keySet());
        for (IOptimizationModule module : context.getModules().values()) {
            assertTrue(module.isEnabled(), module.getId());
        }
        assertSame(context, OptimizationContext.getInstance());
        // The Forge and Minecraft versions in the log come from the 1.16.5 adapter, which reports
        // its Minecraft version in brackets.
        assertTrue(log.toString().contains("Enabled optimization module: Extreme Algorithmic Performance Engine [extreme]"));
        assertTrue(log.toString().contains("SolnoTo initialized for Forge 36.2.39 (MC [1.16.5])"));
    }

    @Test
    void moduleDisabledByConfigIsInitialisedButNotEnabled() throws Exception {
        OptimizationContext context = TestMod.start("", "[chunks]\n  async_rebuild = false\n");
        ChunkOptimizer chunks = context.getModule("chunks");
        // init applied the config (scheduler off); enable() would have switched it back on.
        assertFalse(chunks.getScheduler().isEnabled());
        // Setting async_rebuild = false alone is enough for the config to report the whole chunks
        // module as disabled.
        assertFalse(context.getConfig().isModuleEnabled("chunks"));
    }
}
