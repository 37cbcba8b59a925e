/*
 * Runs the JEI audit with grindstone compaction on and then off. With it on, the factory isolation
 * line must appear and twelve size-1 lists must be checked. With it off, no list check may appear
 * at all.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GrindstoneStacksTest {
    @Test
    void grindstoneRecipesKeepCheckedSnapshotListsUnlessSwitchedOff() throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=20", "-Druntimememory.audit=true");
        assertEquals(0, run.exit());
        // The whole phrase, including counts=1,2, is matched as literal text.
        assertTrue(run.output().contains("Runtime Memory verified JEI factory isolation: counts=1,2"));
        // Twelve non-empty lists (six recipes: input and output); the empty slots stay List.of().
        assertEquals(12, ClientRunLines.count(run, "Runtime Memory verified recipe list: size=1"));

        ClientRun.Result off = ClientRun.run("-Dhost.ticks=20", "-Druntimememory.audit=true",
                "-Druntimememory.compactGrindstone=false");
        assertEquals(0, off.exit());
        // With compactGrindstone false the lists are not checked, so this text must be absent from
        // every line.
        assertFalse(off.output().contains("verified recipe list"));
    }
}
