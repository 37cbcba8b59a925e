/*
 * Starts the client with the Oculus buffer audit on and checks its output. The first test runs for
 * 60 seconds with the reload probe writing to a temp file, so the audit runs at the first tick and
 * again after each of two reloads. The owner class stays eager because its digest is unknown. The
 * second test tells the audit to expect shaders and requires a nonzero exit with the shader-state
 * message.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OculusBufferAudit started as a player starts it, on the Oculus stand-in, at the first tick and on two reloads. */
class OculusBufferAuditTest {
    @Test
    void auditPassesOnFirstTickAndEachReloadWhileTheDigestGuardKeepsTheOwnerEager(@TempDir Path directory)
            throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.seconds=60", "-Druntimememory.auditOculusBuffers=true",
                "-Druntimememory.auditOculusExpectedShaders=false",
                "-Druntimememory.reloadProbe.output=" + directory.resolve("reload.json"));
        assertEquals(0, run.exit());
        assertTrue(run.output().contains("[Runtime Memory] keeping eager Oculus owner: unknown SHA256="));
        // Three numbered passes: runs=1 at the first tick, then 2 and 3 after the two reloads.
        // Missing any of them fails with the run number.
        for (int runs = 1; runs <= 3; runs++) {
            assertTrue(run.output().contains("[Runtime Memory] Oculus buffer audit passed: runs=" + runs + "; checks="),
                    "run " + runs);
        }
        // The summary must report lazy=false and shaders=false, matching the refused owner patch
        // and the audit flag set to false above.
        assertTrue(run.output().contains("; lazy=false; shaders=false; raw bytes, sorting, transparency, strips"));
    }

    @Test
    void auditStopsWhenTheExpectedShaderStateDiffers() throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=40", "-Druntimememory.auditOculusBuffers=true",
                "-Druntimememory.auditOculusExpectedShaders=true");
        assertNotEquals(0, run.exit());
        assertTrue(run.output().contains("Oculus buffer audit: expected shader state"));
    }
}
