/*
 * Runs forty ticks with scoped colour samples and their audit on. Only checks that both the sky
 * and the fog summary lines appear; their counts are never read.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FogColorScopeTest {
    @Test
    void framesHitTheScopedSkyAndFogCaches() throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=40", "-Druntimememory.scopedColorSamples=true",
                "-Druntimememory.auditColorSamples=true");
        assertEquals(0, run.exit());
        assertTrue(run.output().contains("Runtime Memory scoped sky colors: calls="));
        assertTrue(run.output().contains("Runtime Memory scoped fog colors: calls="));
    }
}
