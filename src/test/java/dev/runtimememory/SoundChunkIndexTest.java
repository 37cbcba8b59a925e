/*
 * Runs the client with the sound snapshot audit both with and without the chunk key index. Each
 * run must exit 0 and print the audit pass and clone lines. It also tests SoundChunkIndex.pack and
 * lookup directly.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SoundChunkIndexTest {
    @Test
    void snapshotLookupsPassTheAuditWithAndWithoutTheKeyIndex() throws Exception {
        for (String index : new String[] {"true", "false"}) {
            ClientRun.Result run = ClientRun.run("-Dhost.ticks=60", "-Druntimememory.auditSound=true",
                    "-Druntimememory.soundChunkIndex=" + index);
            assertEquals(0, run.exit());
            assertTrue(run.output().contains("Sound snapshot audit passed: "));
            assertTrue(run.output().contains("Sound Physics cloned "));
        }
    }

    @Test
    void packedKeysKeepNegativeCoordinatesApart() {
        // x fills the low 32 bits without sign extension, so (-1, 0) packs to 0xFFFFFFFF. z fills
        // the high 32 bits, so (0, -1) packs to 0xFFFFFFFF00000000, and the two keys stay
        // distinct.
        assertEquals(0xFFFFFFFFL, SoundChunkIndex.pack(-1, 0));
        assertEquals(0xFFFFFFFF_00000000L, SoundChunkIndex.pack(0, -1));
        java.util.Map<Long, String> keys = new java.util.HashMap<>();
        keys.put(SoundChunkIndex.pack(-1, 0), "west");
        keys.put(SoundChunkIndex.pack(0, -1), "north");
        SoundChunkIndex<String> index = new SoundChunkIndex<>(keys);
        // Clearing the source map after construction still leaves both lookups working, so the
        // index does not read through that map.
        keys.clear();
        assertEquals("west", index.get(-1, 0));
        assertEquals("north", index.get(0, -1));
        // A key never added, such as (-1, -1), gives null.
        assertEquals(null, index.get(-1, -1));
    }
}
