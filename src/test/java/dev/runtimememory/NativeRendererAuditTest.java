/*
 * Starts the client with the native renderer audit on for 40 ticks and reads its console output.
 * It expects a zero exit and one passing audit line with the lazyNative=false summary. It also
 * expects two notices that the original allocation is kept and the sampler patch refused for an
 * unknown source digest.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** NativeRendererAudit on the render thread of the start command, with the digest-pinned lazy patches refused. */
class NativeRendererAuditTest {
    @Test
    void auditPassesOnTheRenderThreadWithTheOriginalAllocation() throws Exception {
        ClientRun.Result run = ClientRun.run("-Druntimememory.auditNativeRenderer=true", "-Dhost.ticks=40");
        assertEquals(0, run.exit());
        assertEquals(1, ClientRunLines.count(run, "[Runtime Memory] Native renderer audit passed:"));
        assertEquals(1, ClientRunLines.count(run, "lazyNative=false; raw bytes, retained slices, sort/restore, bulk, reset and GL lifecycle"));
        assertEquals(2, ClientRunLines.count(run, "keeping original native renderer allocation"));
        assertTrue(run.output().contains("keeping original sampler concat: unknown source SHA256="));
    }
}
