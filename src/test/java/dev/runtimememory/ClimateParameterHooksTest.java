/*
 * Runs the climate audit with pooling on and then off, and reads its counters from the one line
 * that starts with the audit's fixed text.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The climate audit from the start command: the RTree node and ParameterPoint hooks pool intervals only while pooling is on. */
class ClimateParameterHooksTest {
    private static final String LINE = "Runtime Memory climate audit: 2000 actual RTree searches";

    /**
     * Takes the text from the first occurrence of LINE up to the end of that line, since . stops
     * at a newline. It then reads the first name=digits within it; for example, "nodes=70" gives
     * 70. A missing line or counter fails the test.
     */
    private static long number(String output, String name) {
        Matcher line = Pattern.compile(Pattern.quote(LINE) + ".*").matcher(output);
        assertTrue(line.find(), LINE);
        Matcher value = Pattern.compile(name + "=(\\d+)").matcher(line.group());
        assertTrue(value.find(), name);
        return Long.parseLong(value.group(1));
    }

    @Test
    void treeNodesAndPointsSharePooledIntervals() throws Exception {
        ClientRun.Result on = ClientRun.run("-Dhost.ticks=40", "-Druntimememory.auditClimateParameters=true");
        assertEquals(0, on.exit());
        assertTrue(on.output().contains("enabled=true, requests="));
        // Every leaf and subtree of the 64-point tree went through compactNode, and equal intervals were swapped.
        assertTrue(number(on.output(), "nodes") >= 64);
        // A positive reused count shows that at least one interval was replaced by an equal pooled
        // one.
        assertTrue(number(on.output(), "reused") > 0);

        ClientRun.Result off = ClientRun.run("-Dhost.ticks=40", "-Druntimememory.auditClimateParameters=true",
                "-Druntimememory.climateParameters=false");
        assertEquals(0, off.exit());
        // With pooling off, every counter must be zero, so neither hook may reach the pool at all.
        assertTrue(off.output().contains("enabled=false, requests=0, reused=0, nodes=0, pool=0"), LINE);
    }
}
