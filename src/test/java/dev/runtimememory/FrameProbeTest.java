/*
 * Runs the client long enough for the frame probe's schedule, then parses the JSON report the
 * probe writes. It checks the framebuffer size and vsync. For each scene it checks the name,
 * order, active window, frame count and first position coordinate.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the probe's own fixed schedule: 60 s warm-up, three 45 s scenes with 10 s warm-ups between them. */
class FrameProbeTest {
    @Test
    void samplesThreeScenesAndWritesTheReport(@TempDir Path directory) throws Exception {
        // The report goes into JUnit's temporary directory, which JUnit removes after the test.
        Path report = directory.resolve("frames.json");
        // The schedule needs 60 + 3×45 + 2×10 = 215 s, so 250 s leaves 35 s of margin.
        ClientRun.Result run = ClientRun.run("-Dhost.seconds=250", "-Druntimememory.frameProbe.output=" + report);
        assertEquals(0, run.exit());
        // The completion line must carry the same report path that was passed in.
        assertTrue(run.output().contains("Runtime Memory frame probe complete: " + report));
        JsonObject result = JsonParser.parseString(Files.readString(report)).getAsJsonObject();
        assertEquals(640, result.get("framebufferWidth").getAsInt());
        assertEquals(360, result.get("framebufferHeight").getAsInt());
        assertFalse(result.get("vsync").getAsBoolean());
        JsonArray scenes = result.getAsJsonArray("scenes");
        assertEquals(3, scenes.size());
        String[] names = {"world-uncapped", "inventory-jei-uncapped", "world-capped-30"};
        for (int i = 0; i < 3; i++) {
            JsonObject scene = scenes.get(i).getAsJsonObject();
            assertEquals(names[i], scene.get("scene").getAsString());
            assertTrue(scene.get("windowActive").getAsBoolean());
            // The frame count must equal the number of recorded frame intervals in the same scene.
            assertEquals(scene.get("frames").getAsInt(), scene.getAsJsonArray("frameIntervalsNs").size());
            // An exact double comparison of the first position coordinate, with no tolerance.
            assertEquals(0.5, scene.getAsJsonArray("position").get(0).getAsDouble());
        }
        // Only the second scene is checked for a screen, and its value must contain
        // LockedInventory.
        assertTrue(scenes.get(1).getAsJsonObject().get("screen").getAsString().contains("LockedInventory"));
        // The third scene runs under the frame-rate limit of 30.
        assertTrue(scenes.get(2).getAsJsonObject().get("averageFps").getAsDouble() <= 31.0);
    }
}
