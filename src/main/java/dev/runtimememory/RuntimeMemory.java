/*
 * Mod constructor that wires everything by system property. JEI cleanup, core audits and the
 * native renderer audit are installed on the client only. The Xaero, pose and JEI pose audits run
 * when their boolean properties are "true". Each probe is installed only when its output path
 * property is set.
 */
package dev.runtimememory;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

@Mod("runtime_memory")
public final class RuntimeMemory {
  public RuntimeMemory() {
    // Passing a supplier of a method reference keeps the referenced class from loading on a
    // non-client side.
    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> JeiExpiredCacheCleanup::install);
    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> CoreMemoryAudits::install);
    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> NativeRendererAudit::install);
    if (Boolean.getBoolean("runtimememory.auditXaero")) XaeroArrayAudit.verify();
    if (Boolean.getBoolean("runtimememory.auditPose")) PoseReuseAudit.verify();
    if (Boolean.getBoolean("runtimememory.auditJeiPose")) JeiPoseContractAudit.verify();
    if (System.getProperty("runtimememory.frameProbe.output") != null) {
      DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> FrameProbe::install);
    }
    // Setting this together with the frame probe output makes ResourceReloadProbe.install throw.
    if (System.getProperty("runtimememory.reloadProbe.output") != null) {
      DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ResourceReloadProbe::install);
    }
    if (System.getProperty("runtimememory.worldgenProbe.output") != null) {
      DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> WorldgenDigestProbe::install);
    }
  }
}
