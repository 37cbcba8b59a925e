/*
 * Runs the client twice for ten ticks and checks which invoker fires the HUD event for two
 * elements. By default it is DirectHudEvent. With directHud=false it is a JDK dynamic proxy, whose
 * class names begin with jdk.proxy, and the enable message is absent.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BlackgearHudTest {
    @Test
    void hudFramesGoThroughTheDirectInvokerUnlessSwitchedOff() throws Exception {
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=10");
        assertEquals(0, run.exit());
        assertTrue(run.output().contains("Runtime Memory enabled direct Blackgear HUD dispatch"));
        assertTrue(run.output().contains("HUD event fired for 2 elements through invoker dev.runtimememory.DirectHudEvent"));

        ClientRun.Result platform = ClientRun.run("-Dhost.ticks=10", "-Druntimememory.directHud=false");
        assertEquals(0, platform.exit());
        // This is a substring check, so no line of the run may mention the direct dispatch at all.
        assertFalse(platform.output().contains("direct Blackgear HUD dispatch"));
        assertTrue(platform.output().contains("HUD event fired for 2 elements through invoker jdk.proxy"));
    }
}
