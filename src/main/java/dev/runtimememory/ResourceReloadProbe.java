/*
 * Drives an acceptance run from client ticks: it starts two resource reloads, waits for each to
 * finish, runs the classpath and Oculus audits, and records duration, dimension and heap use. The
 * first reload starts 30 s after the first eligible tick, the second 10 s after the first
 * completes. reload, nextStart and done form the state machine. Once two results exist, the report
 * is written and every later tick is ignored.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

final class ResourceReloadProbe {
  private final Path output;
  private final List<Map<String, Object>> results = new ArrayList<>();
  private CompletableFuture<Void> reload;
  private long nextStart;
  private long started;
  private boolean done;

  private ResourceReloadProbe(Path output) {
    this.output = output;
  }

  static void install() {
    // Refuses to run alongside the frame probe, whose property would otherwise also be set.
    if (System.getProperty("runtimememory.frameProbe.output") != null) {
      throw new IllegalArgumentException("Run resource reload acceptance separately from FPS sampling");
    }
    var probe = new ResourceReloadProbe(Path.of(System.getProperty("runtimememory.reloadProbe.output")));
    MinecraftForge.EVENT_BUS.addListener(probe::onTick);
  }

  private void onTick(TickEvent.ClientTickEvent event) {
    // Only END-phase ticks count, and nothing runs once the report is written.
    if (done || event.phase != TickEvent.Phase.END) return;
    Minecraft client = Minecraft.m_91087_();
    // Waits while client.f_91074_ or client.f_91073_ is null.
    if (client.f_91074_ == null || client.f_91073_ == null) return;
    long now = System.nanoTime();
    if (reload != null) {
      // Requires both that the future has completed and that m_91265_ returns null.
      if (!reload.isDone() || client.m_91265_() != null) return;
      // join rethrows a failed reload, so the audits run only after a successful one.
      reload.join();
      ClasspathContractAudit.verify();
      OculusBufferAudit.verify();
      Map<String, Object> result = new LinkedHashMap<>();
      result.put("reload", results.size() + 1);
      // Nanoseconds to milliseconds, for example 2 500 000 000 ns gives 2500.0.
      result.put("durationMs", (now - started) / 1.0e6);
      result.put("world", client.f_91073_.m_46472_().m_135782_().toString());
      result.put("heapUsedBytes", Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
      results.add(result);
      LogUtils.getLogger().info("Runtime Memory reload probe: completed reload {}", results.size());
      reload = null;
      if (results.size() == 2) {
        try {
          ProbeReports.write(output, Map.of("reloads", results, "passed", true));
        } catch (IOException error) {
          throw new IllegalStateException("Cannot write resource reload result", error);
        }
        done = true;
        return;
      }
      nextStart = now + 10_000_000_000L;
    }
    if (client.m_91265_() != null) return;
    // Zero means not yet scheduled, so the first reload waits 30 s.
    if (nextStart == 0L) nextStart = now + 30_000_000_000L;
    if (now < nextStart) return;
    started = now;
    reload = client.m_91391_();
    LogUtils.getLogger().info("Runtime Memory reload probe: starting reload {}", results.size() + 1);
  }
}
