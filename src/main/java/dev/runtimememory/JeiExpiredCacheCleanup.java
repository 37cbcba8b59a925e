/*
 * Calls Guava cleanUp on the most recently attached cache from the END phase of each client tick,
 * at most once every five seconds. attach creates or replaces the Sweep; install registers the
 * tick listener once and first runs the audit when requested. Ticks before any attach do nothing.
 * Both steps are skipped when runtimememory.jeiExpiredCacheCleanup is not true; the audit needs
 * runtimememory.auditJeiCache to be true.
 */
package dev.runtimememory;

import com.google.common.cache.Cache;
import com.mojang.logging.LogUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.LongSupplier;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Periodically runs {@code cleanUp} on an attached cache so expired entries are physically
 * removed, without changing any key, value, expiry setting or loader.
 */
public final class JeiExpiredCacheCleanup {
    static final long INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(5L);
    /**
     * parseBoolean accepts only "true" in any case, so any other value disables cleanup; absent
     * means enabled.
     */
    private static final boolean ENABLED = Boolean.parseBoolean(
            System.getProperty("runtimememory.jeiExpiredCacheCleanup", "true"));
    private static final boolean AUDIT = Boolean.getBoolean("runtimememory.auditJeiCache");
    private static final AtomicBoolean INSTALLED = new AtomicBoolean();
    /**
     * Volatile because attach and onTick may run on different threads; a null value means nothing
     * is attached yet.
     */
    private static volatile Sweep sweep;

    private JeiExpiredCacheCleanup() {
    }

    /**
     * Each call replaces the previous Sweep, so only the latest cache is cleaned and its
     * five-second wait starts again.
     */
    public static void attach(Cache<?, ?> cache) {
        if (ENABLED) {
            sweep = new Sweep(cache, System::nanoTime, INTERVAL_NANOS, AUDIT);
            LogUtils.getLogger().info("Runtime Memory JEI expiry cleanup attached: interval=5s, "
                    + "existing TTL unchanged");
        }
    }

    public static void install() {
        // compareAndSet makes registration and the audit happen at most once across repeated or
        // concurrent calls.
        if (!INSTALLED.compareAndSet(false, true)) {
            return;
        }
        if (AUDIT) {
            JeiExpiredCacheAudit.verify();
        }
        if (ENABLED) {
            MinecraftForge.EVENT_BUS.addListener(JeiExpiredCacheCleanup::onTick);
        }
    }

    private static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Sweep current = sweep;
        if (current != null) {
            current.cleanIfDue();
        }
    }

    /**
     * The clock is injected so the audit can use a manual ticker; the constructor's reading counts
     * as the last cleanup, so the first cleanup comes one full interval after creation.
     */
    static final class Sweep {
        private final Cache<?, ?> cache;
        private final LongSupplier clock;
        private final long interval;
        private final boolean audit;
        private long previousCleanup;

        Sweep(Cache<?, ?> cache, LongSupplier clock, long interval, boolean audit) {
            if (interval <= 0L) {
                throw new IllegalArgumentException("Cleanup interval must be positive");
            }
            this.cache = cache;
            this.clock = clock;
            this.interval = interval;
            this.audit = audit;
            previousCleanup = clock.getAsLong();
        }

        /**
         * Synchronized because previousCleanup is read and written here. The difference comparison
         * keeps working if nanoTime wraps. previousCleanup is updated before cleanUp, so a
         * throwing cleanUp still waits a full interval; with a 5 s interval from 0, a call at 4.5
         * s returns false, at 5 s true, and again at 5 s false.
         */
        synchronized boolean cleanIfDue() {
            long now = clock.getAsLong();
            if (now - previousCleanup < interval) {
                return false;
            }
            previousCleanup = now;
            // Size and timing are read only in audit mode, keeping the normal path to a single
            // cleanUp call.
            long before = audit ? cache.size() : 0L;
            long started = audit ? System.nanoTime() : 0L;
            cache.cleanUp();
            if (audit) {
                LogUtils.getLogger().info(
                        "Runtime Memory JEI expiry cleanup: before={}, after={}, elapsedNs={}, "
                                + "operation=cleanUp",
                        before, cache.size(), System.nanoTime() - started);
            }
            return true;
        }
    }
}
