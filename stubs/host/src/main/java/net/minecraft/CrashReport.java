// Stand-in for Minecraft 1.20.1's net.minecraft.CrashReport, written from the callers of ReportedException.
package net.minecraft;

/** A crash description and its cause. */
public class CrashReport {
    private final String title;
    private final Throwable exception;

    public CrashReport(String title, Throwable exception) {
        this.title = title;
        this.exception = exception;
    }

    public String getTitle() {
        return title;
    }

    public Throwable getException() {
        return exception;
    }
}
