/*
 * Tests XaeroZeroArrays. In a launched client its audit must pass with sharing on and with sharing
 * off. Called directly, forShape must hand out one array per packed length and refuse shapes
 * outside its limits.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class XaeroZeroArraysTest {
    @Test
    void theMapsArraysPassTheAuditSharedAndUnshared() throws Exception {
        // Sharing is at its default here and reports shared=true. The second run turns it off, and
        // the assertion count must stay at 49200 in both modes.
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=80", "-Druntimememory.auditXaero=true");
        assertEquals(0, run.exit());
        assertTrue(run.output().contains("Runtime Memory verified actual Xaero arrays: shared=true, assertions=49200"));
        assertTrue(run.output().contains("Xaero's World Map mapped 25 chunks around the player"));

        ClientRun.Result own = ClientRun.run("-Dhost.ticks=40", "-Druntimememory.auditXaero=true",
                "-Druntimememory.sharedXaeroZeros=false");
        assertEquals(0, own.exit());
        assertTrue(own.output().contains("Runtime Memory verified actual Xaero arrays: shared=false, assertions=49200"));
    }

    @Test
    void zeroArraysAreOnePerLengthWithinTheLimits() {
        // 9 bits pack 7 entries per long: 4096 entries need 586 longs, the same as 4100.
        long[] zeros = XaeroZeroArrays.forShape(9, 4096);
        assertEquals(586, zeros.length);
        // 4100 entries at 7 per long need ceil(4100/7) = 586 longs as well, so the same instance
        // comes back.
        assertSame(zeros, XaeroZeroArrays.forShape(9, 4100));
        // owns compares identity: an equal all-zero clone is not one of the handed-out arrays.
        assertTrue(XaeroZeroArrays.owns(zeros));
        assertFalse(XaeroZeroArrays.owns(zeros.clone()));
        // Refused shapes: 0 and 33 bits per entry, zero entries, and 64*8193 entries at 1 bit,
        // which would need 8193 longs.
        assertNull(XaeroZeroArrays.forShape(0, 16));
        assertNull(XaeroZeroArrays.forShape(33, 16));
        assertNull(XaeroZeroArrays.forShape(1, 0));
        assertNull(XaeroZeroArrays.forShape(1, 64 * 8193));
    }
}
