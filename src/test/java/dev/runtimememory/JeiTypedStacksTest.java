/*
 * One 160-tick run with the JEI cache audit. The expiry audit must pass, the cleanup must attach
 * with a 5 s interval and print at least one sweep line, and equal stored tags must be shared.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JeiTypedStacksTest {
    @Test
    void expiryCleanupSweepsOnClientTicksAndEqualStoredTagsAreShared() throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=160", "-Druntimememory.auditJeiCache=true");
        assertEquals(0, run.exit());
        assertTrue(run.output().contains("Runtime Memory JEI expiry audit passed"));
        assertTrue(run.output().contains("Runtime Memory JEI expiry cleanup attached: interval=5s"));
        // Only the prefix is matched; the before and after numbers are not checked.
        assertTrue(run.output().contains("Runtime Memory JEI expiry cleanup: before="));
        // Four distinct tags among thirteen tagged stacks: each equal tag is stored once.
        assertTrue(run.output().contains("13 tagged typed stacks hold 4 stored tag objects"));
    }
}
