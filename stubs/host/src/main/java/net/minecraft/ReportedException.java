// Stand-in for Minecraft 1.20.1's net.minecraft.ReportedException, written from the runtime_memory mod's calls.
package net.minecraft;

/** An exception carrying a crash report. */
public class ReportedException extends RuntimeException {
    public ReportedException(CrashReport report) {
        super(report.getTitle(), report.getException());
    }
}
