// Stand-in for Minecraft 1.20.1's net.minecraft.util.ThreadingDetector, written from the runtime_memory mod's calls
// (ThreadingDetectorAudit's checks, the shape ThreadingDetectorLockTransform rewrites, LazyThreadingDetectorMixin's targets).
package net.minecraft.util;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraft.CrashReport;
import net.minecraft.ReportedException;

/** Detects two threads using one object at once: the second one fails, and so does the holder's release. */
public class ThreadingDetector {
    private final String f_199408_;
    private final Semaphore f_199409_;
    private final Lock f_199410_;
    private volatile Thread f_199411_;
    private volatile ReportedException f_199412_;

    public ThreadingDetector(String name) {
        this.f_199408_ = name;
        this.f_199409_ = new Semaphore(1);
        this.f_199410_ = new ReentrantLock();
    }

    /** checkAndLock: takes the permit; a thread that cannot records itself and waits for the holder's report. */
    public void m_199416_() {
        boolean waiting = false;
        try {
            f_199410_.lock();
            if (!f_199409_.tryAcquire()) {
                f_199411_ = Thread.currentThread();
                waiting = true;
                f_199410_.unlock();
                try {
                    f_199409_.acquire();
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
                // Null when interrupted before the holder built its report.
                throw f_199412_;
            }
        } finally {
            if (!waiting) {
                f_199410_.unlock();
            }
        }
    }

    /** checkAndUnlock: returns the permit; when a contender was recorded, reports both threads and throws. */
    public void m_199422_() {
        try {
            f_199410_.lock();
            Thread contender = f_199411_;
            if (contender != null) {
                // This report puts both thread names in its title and carries no thread dumps,
                // whereas Minecraft titles it with the object's name alone and adds both threads'
                // stack traces.
                ReportedException report = new ReportedException(new CrashReport("Accessing " + f_199408_
                        + " from multiple threads: " + Thread.currentThread().getName() + " and " + contender.getName(),
                        new IllegalStateException("Accessing " + f_199408_ + " from multiple threads")));
                f_199412_ = report;
                f_199409_.release();
                throw report;
            }
            f_199409_.release();
        } finally {
            f_199410_.unlock();
        }
    }
}
