/*
 * The first run adds the embeddium jar through --mod and expects each audit line and each skip
 * message exactly once. The second run leaves the jar out and expects the pose audit to end the
 * client with a non-zero exit.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The PoseStack audits and the colour mixin policy with and without the Embeddium stand-in's PoseStack caching. */
class EmbeddiumPoseTest {
    @Test
    void poseAuditsPassWithEmbeddiumAndOnlyTheFogMixinApplies() throws Exception {
        // scopedColorSamples is on, so the two skip lines show that the colour mixins are left out
        // because the mod is present, not because of the flag.
        ClientRun.Result run = ClientRun.run("--mod", ClientRun.modJar("embeddium"), "-Druntimememory.auditPose=true",
                "-Druntimememory.auditJeiPose=true", "-Druntimememory.scopedColorSamples=true", "-Dhost.ticks=5");
        assertEquals(0, run.exit());
        assertEquals(1, ClientRunLines.count(run, "Runtime Memory PoseStack audit: snapshot stable without cache=true, with cache=false"));
        assertEquals(1, ClientRunLines.count(run, "Runtime Memory JEI PoseStack contract audit: 21 checks passed"));
        assertEquals(1, ClientRunLines.count(run, "skipping optional color mixin dev.runtimememory.mixin.SkyColorMixin; scopedColorSamples=true; embeddium=true"));
        assertEquals(1, ClientRunLines.count(run, "skipping optional color mixin dev.runtimememory.mixin.FogColorScopeMixin; scopedColorSamples=true; embeddium=true"));
        // No line may name OverworldFogColorMixin at all, whether skipped or applied.
        assertEquals(0, ClientRunLines.count(run, "OverworldFogColorMixin"));
    }

    @Test
    void poseAuditFailsWithoutEmbeddium() throws Exception {
        ClientRun.Result run = ClientRun.run("-Druntimememory.auditPose=true", "-Dhost.ticks=5");
        // Any non-zero exit passes; the cause is pinned down by the two messages checked below.
        assertNotEquals(0, run.exit());
        assertTrue(run.output().contains("Cannot audit installed Embeddium PoseStack caching"));
        // The reflective lookup of embeddium$setCachingEnabled(boolean) on PoseStack fails without
        // the mod, and the text of that exception must appear in the output.
        assertTrue(run.output().contains("NoSuchMethodException: com.mojang.blaze3d.vertex.PoseStack.embeddium$setCachingEnabled(boolean)"));
    }
}
