/*
 * Starts the client twice with the compound map audit, with compact maps on and off. The summary
 * line must report the same counts both times and end with the matching enabled flag.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The CompoundTag map audit from the start command, with compact maps on and off. */
class CompoundTagMapsTest {
    /**
     * The fixture counts are part of this text, so any change to the audit's fixtures means
     * updating the line here.
     */
    private static final String LINE = "Runtime Memory compound map audit: 7 map sizes, 7000 growth reads, 3 virtual-copy fixtures passed; enabled=";

    @Test
    void newCopiedAndLoadedTagsUseCompactMapsOnlyWhenEnabled() throws Exception {
        ClientRun.Result on = ClientRun.run("-Dhost.ticks=40", "-Druntimememory.auditCompoundTagMaps=true");
        assertEquals(0, on.exit());
        assertTrue(on.output().contains(LINE + "true"), LINE);

        ClientRun.Result off = ClientRun.run("-Dhost.ticks=40", "-Druntimememory.auditCompoundTagMaps=true",
                "-Druntimememory.compactTagMaps=false");
        assertEquals(0, off.exit());
        assertTrue(off.output().contains(LINE + "false"), LINE);
    }
}
