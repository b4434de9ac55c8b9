package com.solnoto;

import com.solnoto.adapter.v1_16_5.SolnoToMod;
import com.solnoto.api.OptimizationContext;
import com.solnoto.threading.SolnoToThreadManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the mod as Forge does. Surefire runs in target/test-run, so the config file lands there.
 */
final class TestMod {
    static final File CONFIG = new File("config", "solnoto.toml");

    private TestMod() {
    }

    /**
     * Sets the stubs' mod list, writes the given TOML (or none, so init writes the defaults), then
     * runs init.
     */
    static OptimizationContext start(String stubMods, String toml) throws IOException {
        System.setProperty("stub.mods", stubMods);
        CONFIG.delete();
        if (toml != null) {
            CONFIG.getParentFile().mkdirs();
            Files.writeString(CONFIG.toPath(), toml);
        }
        new SolnoToMod().init();
        return SolnoToMod.getContext();
    }

    static OptimizationContext start() throws IOException {
        return start("", null);
    }

    /**
     * Starts the mod with one worker thread and occupies it; counting the returned latch down
     * frees it.
     */
    static CountDownLatch startWithBlockedWorker() throws Exception {
        start("", "[chunks]\n  worker_threads = 1\n");
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        SolnoToThreadManager.get().submit(() -> {
            started.countDown();
            try {
                release.await();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        return release;
    }
}
