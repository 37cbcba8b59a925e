/*
 * Four tests share two client runs. on() and off() start the client the first time they are called
 * and keep the result in static fields, so the class costs at most two runs whatever the test
 * order. Each test then searches the audit summary lines, reading counters through numbers().
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The palette, zero storage, registry adapter and threading detector audits, run from the start command. */
class CoreMetadataAuditTest {
    /**
     * Both runs pass every entry here; off() only appends the feature switches.
     */
    private static final String[] AUDITS = {"-Dhost.ticks=40",
            "-Druntimememory.auditPaletteConfigurations=true", "-Druntimememory.auditZeroStorage=true",
            "-Druntimememory.auditRegistryHolderAdapters=true", "-Druntimememory.auditThreadingDetectorLocks=true"};
    /**
     * Static, so a run outlives the separate instance JUnit creates for each test.
     */
    private static ClientRun.Result on;
    private static ClientRun.Result off;

    /**
     * synchronized, so tests running in parallel still start only one client. The exit check runs
     * only on the call that starts it.
     */
    private static synchronized ClientRun.Result on() throws Exception {
        if (on == null) {
            on = ClientRun.run(AUDITS);
            assertEquals(0, on.exit());
        }
        return on;
    }

    /** The same audits with the three features switched off, so their flag-dependent checks take the other branch. */
    private static synchronized ClientRun.Result off() throws Exception {
        if (off == null) {
            // Copies AUDITS into a longer array and fills the three new slots, so the audit flags
            // are identical between the runs. The threading detector audit gets no switch here.
            String[] arguments = java.util.Arrays.copyOf(AUDITS, AUDITS.length + 3);
            arguments[AUDITS.length] = "-Druntimememory.paletteConfigurations=false";
            arguments[AUDITS.length + 1] = "-Druntimememory.sharedZeroStorage=false";
            arguments[AUDITS.length + 2] = "-Druntimememory.registryHolderAdapters=false";
            off = ClientRun.run(arguments);
            assertEquals(0, off.exit());
        }
        return off;
    }

    /**
     * Takes the text from the first occurrence of line to the end of that line. For each name, it
     * then reads the first name=digits inside it. For example, "requests=40, hits=21" with the
     * names requests and hits gives {40, 21}. The names are used as regexes without quoting.
     */
    private static long[] numbers(String output, String line, String... names) {
        Matcher matcher = Pattern.compile(Pattern.quote(line) + ".*").matcher(output);
        assertTrue(matcher.find(), line);
        long[] values = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            Matcher value = Pattern.compile(names[i] + "=(\\d+)").matcher(matcher.group());
            assertTrue(value.find(), names[i]);
            values[i] = Long.parseLong(value.group(1));
        }
        return values;
    }

    @Test
    void strategiesShareConfigurationsOnlyWhilePoolingIsOn() throws Exception {
        String line = "Runtime Memory palette configuration audit passed";
        // Both substrings are searched in the whole output, not necessarily on the same line.
        assertTrue(on().output().contains("factories=") && on().output().contains(line));
        // Requests from the strategies' getConfiguration hook: with the pool on, repeated ones are hits.
        long[] pooled = numbers(on().output(), line, "requests", "hits");
        assertTrue(pooled[0] >= 34 && pooled[1] >= 17, line);
        assertTrue(on().output().contains("enabled=true, requests="));
        // The off run still has to pass the audit, but with both counters at zero.
        assertTrue(off().output().contains(line) && off().output().contains("enabled=false, requests=0, hits=0"));
    }

    @Test
    void zeroStorageIsSharedByConstructorsAndUnpackOnlyWhileOn() throws Exception {
        String line = "Runtime Memory zero storage audit passed: sizes 64/4096, two constructors/CODECs";
        // endsWith ties the enabled flag to the same line that carries the audit text.
        assertTrue(on().output().contains(line) && on().output().lines().anyMatch(l -> l.contains(line) && l.endsWith("enabled=true")));
        // The off run must print the audit line as passed, ending in enabled=false.
        assertTrue(off().output().lines().anyMatch(l -> l.contains(line) && l.endsWith("enabled=false")));
    }

    @Test
    void sectionsShareOneHolderAdapterPerRegistryOnlyWhileOn() throws Exception {
        String line = "Runtime Memory registry adapter audit passed: actual section IdMap identity";
        // The three results are read by index: 0 is requests, 1 is hits and 2 is entries. requests
        // is read but not checked here.
        long[] cached = numbers(on().output(), line, "requests", "hits", "entries");
        // The client's own sections and the audit's sections over the world's biome registry hit the cache.
        assertTrue(cached[1] > 0 && cached[2] >= 1, line);
        assertTrue(on().output().contains("enabled=true, requests="));
        assertTrue(off().output().contains(line) && off().output().contains("enabled=false, requests=0, hits=0, entries=0"));
    }

    @Test
    void threadingDetectorMatchesItsIsolatedCopyWithEagerLocks() throws Exception {
        // Only the on run is checked; this audit takes no switch from off().
        String output = on().output();
        // The digest guard refuses the stand-in class, so LazyThreadingDetectorMixin is not applied.
        assertTrue(output.contains("keeping eager ThreadingDetector locks: unknown SHA256="));
        assertTrue(output.contains("Runtime Memory threading detector audit passed against isolated original Minecraft bytecode")
                && output.contains("interruption; active=false"));
    }
}
