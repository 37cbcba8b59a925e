/*
 * Runs the client twice for 10 ticks with the model capture audit on. By default each model
 * releases its four constructor captures, logged exactly twice. With
 * releaseModelBakeCaptures=false the release line never appears and the run still exits 0.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PuzzlesCapturesTest {
    private static final String RELEASED = "[Runtime Memory] Released 4 completed Puzzles model constructor captures";

    @Test
    void eachOverrideModelDropsItsConstructorCapturesUnlessSwitchedOff() throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=10", "-Druntimememory.auditModelCaptures=true");
        assertEquals(0, run.exit());
        // One model per registered override.
        assertEquals(2, ClientRunLines.count(run, RELEASED));

        ClientRun.Result kept = ClientRun.run("-Dhost.ticks=10", "-Druntimememory.auditModelCaptures=true",
                "-Druntimememory.releaseModelBakeCaptures=false");
        assertEquals(0, kept.exit());
        assertEquals(0, ClientRunLines.count(kept, RELEASED));
    }
}
