/*
 * Checks the mod's worldgen probe end to end: it launches the client with the probe's output
 * switch and reads the JSON report that the run writes. Two separate runs must give the same six
 * chunk digests, with no two chunks sharing a digest. The probe must also refuse to run together
 * with the frame probe.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldgenDigestProbeTest {
    /**
     * Runs a 100-tick client with the probe writing to report. It requires exit 0 and the
     * six-chunk completion line, then parses the report as one JSON object.
     */
    private static JsonObject probe(Path report) throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=100", "-Druntimememory.worldgenProbe.output=" + report);
        assertEquals(0, run.exit());
        assertTrue(run.output().contains("Runtime Memory worldgen probe completed: 6 chunks"));
        return JsonParser.parseString(Files.readString(report)).getAsJsonObject();
    }

    @Test
    void sixDistinctDigestsRepeatAcrossRuns(@TempDir Path directory) throws Exception {
        // Each run writes its own file in the temporary directory, so the second report can never
        // be read back as the first.
        JsonObject first = probe(directory.resolve("first.json"));
        JsonObject second = probe(directory.resolve("second.json"));
        assertTrue(first.get("passed").getAsBoolean());
        JsonObject chunks = first.getAsJsonObject("chunks");
        assertEquals(6, chunks.size());
        assertTrue(chunks.has("minecraft:the_end:65,64"));
        // The six digest strings collected into a set keep size 6 only if no two chunks share a
        // digest.
        assertEquals(6, new HashSet<>(chunks.entrySet().stream().map(e -> e.getValue().getAsString()).toList()).size());
        // JsonObject equality compares every key and value, so each chunk must give the same
        // digest in the second run.
        assertEquals(chunks, second.getAsJsonObject("chunks"));
    }

    @Test
    void refusedBesideTheFrameProbe(@TempDir Path directory) throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=100",
                "-Druntimememory.frameProbe.output=" + directory.resolve("frames.json"),
                "-Druntimememory.worldgenProbe.output=" + directory.resolve("worldgen.json"));
        // Asking for both probes in one run must end the client with a non-zero exit and this
        // refusal in its log.
        assertNotEquals(0, run.exit());
        assertTrue(run.output().contains(
                "IllegalArgumentException: Run worldgen acceptance separately from FPS sampling"));
    }
}
