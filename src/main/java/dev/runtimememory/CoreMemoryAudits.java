/*
 * Runs a batch of opt-in runtime audits once on the client. install registers a tick listener only
 * when at least one audit system property is set. The listener waits for the end phase of a client
 * tick on which the checked client field is non-null, runs the audits in a fixed order, and then
 * latches so later ticks return at once.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** Client-world checks that run once, at the end of the first tick with a loaded level. */
final class CoreMemoryAudits {
    /**
     * Set before any audit runs, so an audit that throws is not retried on a later tick.
     */
    private boolean verified;

    static void install() {
        // This is the union of every audit flag. When none is set, no listener is registered and
        // none of the audits below run, including those called without a flag check.
        if (Boolean.getBoolean("runtimememory.auditClimateParameters")
                || Boolean.getBoolean("runtimememory.auditCompoundTagMaps")
                || Boolean.getBoolean("runtimememory.auditPaletteConfigurations")
                || Boolean.getBoolean("runtimememory.auditZeroStorage")
                || Boolean.getBoolean("runtimememory.auditRegistryHolderAdapters")
                || Boolean.getBoolean("runtimememory.auditThreadingDetectorLocks")
                || Boolean.getBoolean("runtimememory.auditUnihex")
                || Boolean.getBoolean("runtimememory.auditOculusBuffers")
                || System.getProperty("runtimememory.auditClasspath.output") != null) {
            CoreMemoryAudits audits = new CoreMemoryAudits();
            MinecraftForge.EVENT_BUS.addListener(audits::onTick);
        }
    }

    private void onTick(TickEvent.ClientTickEvent event) {
        if (verified || event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91073_ == null) {
            return;
        }
        // Latching here, before the checks, makes each audit run at most once per listener even if
        // one of them fails.
        verified = true;
        if (Boolean.getBoolean("runtimememory.auditClimateParameters")) {
            ClimateParameterAudit.verify();
        }
        if (Boolean.getBoolean("runtimememory.auditCompoundTagMaps")) {
            CompoundTagAudit.verify();
        }
        // These four are called without a flag check here; CoreMetadataAudit.verify tests its own
        // three flags itself.
        ClasspathContractAudit.verify();
        CoreMetadataAudit.verify();
        ThreadingDetectorAudit.verify();
        OculusBufferAudit.verify();
        if (Boolean.getBoolean("runtimememory.auditUnihex")) {
            UnihexGlyphAudit.verifyGpuSamples();
        }
        // compactUnihex defaults to true when the property is absent, so only an explicit false
        // skips the requirement that at least one provider was verified.
        if (Boolean.getBoolean("runtimememory.auditUnihex")
                && Boolean.parseBoolean(System.getProperty("runtimememory.compactUnihex", "true"))) {
            if (UnihexGlyphAudit.verifiedProviders() == 0) {
                throw new IllegalStateException("Unihex audit did not verify any real provider");
            }
            LogUtils.getLogger().info("Runtime Memory Unihex audit passed: {}", UnihexGlyphAudit.summary());
        }
    }
}
