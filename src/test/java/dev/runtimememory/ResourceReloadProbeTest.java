/*
 * Runs the client with the reload probe writing a JSON report to a temp file. It checks the report
 * passed and lists two reloads, numbered 1 and 2, in the overworld with positive durations. Asking
 * for the frame probe in the same run must fail with a nonzero exit and an
 * IllegalArgumentException.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceReloadProbeTest {
    @Test
    void twoReloadsAreTimedAndReported(@TempDir Path directory) throws Exception {
        Path report = directory.resolve("reload.json");
        ClientRun.Result run = ClientRun.run("-Dhost.seconds=60", "-Druntimememory.reloadProbe.output=" + report);
        assertEquals(0, run.exit());
        assertTrue(run.output().contains("Runtime Memory reload probe: completed reload 2"));
        // The report is read after the run ends, so it must be complete JSON with passed, reloads
        // and per-reload fields.
        JsonObject result = JsonParser.parseString(Files.readString(report)).getAsJsonObject();
        assertTrue(result.get("passed").getAsBoolean());
        JsonArray reloads = result.getAsJsonArray("reloads");
        assertEquals(2, reloads.size());
        for (int i = 0; i < 2; i++) {
            JsonObject reload = reloads.get(i).getAsJsonObject();
            assertEquals(i + 1, reload.get("reload").getAsInt());
            assertEquals("minecraft:overworld", reload.get("world").getAsString());
            // A zero duration fails here, as does a missing field, since get then returns null.
            assertTrue(reload.get("durationMs").getAsDouble() > 0.0);
        }
    }

    @Test
    void refusedBesideTheFrameProbe(@TempDir Path directory) throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=100",
                "-Druntimememory.frameProbe.output=" + directory.resolve("frames.json"),
                "-Druntimememory.reloadProbe.output=" + directory.resolve("reload.json"));
        assertNotEquals(0, run.exit());
        assertTrue(run.output().contains(
                "IllegalArgumentException: Run resource reload acceptance separately from FPS sampling"));
    }
}
