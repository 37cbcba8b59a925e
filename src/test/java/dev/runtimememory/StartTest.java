/*
 * Starts the client with the README's command. The first run asks for the JEI pose audit and
 * checks that the mixin plugin reported its decisions: the sampler patch kept original on an
 * unknown digest, and the optional color mixin skipped. The second run asks for the classpath
 * audit, which must fail on Minecraft module ownership with a nonzero exit and leave no report
 * file.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void clientLoadsTheModAndItsPluginDecidesEachMixin() throws Exception {
        // The README's start command: the mod's constructor runs the JEI pose audit it asks for.
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=100", "-Druntimememory.auditJeiPose=true");
        assertEquals(0, run.exit());
        assertTrue(run.output().contains("Runtime Memory JEI PoseStack contract audit: 21 checks passed"));
        // The plugin was asked: the pinned patches refuse the stand-in classes.
        assertTrue(run.output().contains("keeping original sampler concat: unknown source SHA256="));
        assertTrue(run.output().contains("skipping optional color mixin"));
    }

    @Test
    void classpathAuditRefusesTheStandInAndWritesNoReport(@TempDir Path directory) throws Exception {
        Path report = directory.resolve("classpath.json");
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=20", "-Druntimememory.auditClasspath.output=" + report);
        assertNotEquals(0, run.exit());
        assertTrue(run.output().contains("Forge classpath contract audit failed"));
        assertTrue(run.output().contains("Minecraft module ownership"));
        // The audit fails before writing, so no partial report may exist at the requested path.
        assertFalse(Files.exists(report));
    }
}
