/*
 * Runs the leaf-loader audit with singleLeafLoader at its default and then switched off, and
 * counts lines. With the default there is one registration and one skipped duplicate. With it off
 * there are two registrations and no skip. The eight-block load line follows the number of
 * registrations.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FallingLeavesTest {
    private static final String REGISTERED = "Runtime Memory leaves audit: registered leaf and setting loaders";
    private static final String SKIPPED = "Runtime Memory leaves audit: skipped duplicate listener registration";

    @Test
    void theDoublySubscribedEventRegistersTheLoadersOnceUnlessSwitchedOff() throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=10", "-Druntimememory.auditLeafLoader=true");
        assertEquals(0, run.exit());
        // Exactly once, not at least once: a second registration would make this count 2.
        assertEquals(1, ClientRunLines.count(run, REGISTERED));
        assertEquals(1, ClientRunLines.count(run, SKIPPED));
        assertEquals(1, ClientRunLines.count(run, "Falling Leaves loaded 8 leaf blocks"));

        ClientRun.Result twice = ClientRun.run("-Dhost.ticks=10", "-Druntimememory.auditLeafLoader=true",
                "-Druntimememory.singleLeafLoader=false");
        assertEquals(0, twice.exit());
        assertEquals(2, ClientRunLines.count(twice, REGISTERED));
        assertEquals(0, ClientRunLines.count(twice, SKIPPED));
        assertEquals(2, ClientRunLines.count(twice, "Falling Leaves loaded 8 leaf blocks"));
    }
}
