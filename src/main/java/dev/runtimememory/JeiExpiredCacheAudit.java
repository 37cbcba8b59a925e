/*
 * Checks JeiExpiredCacheCleanup.Sweep against a Guava LoadingCache whose ticker only moves when
 * the test moves it, so expiry and the five-second interval are tested without real time passing.
 * verify runs the fixture and logs success; every failed requirement throws IllegalStateException
 * with a message naming the broken rule.
 */
package dev.runtimememory;

import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.mojang.logging.LogUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Verifies expiry and cleanup against a local fixture cache. */
public final class JeiExpiredCacheAudit {
    private JeiExpiredCacheAudit() {
    }

    public static void verify() {
        verifyFixture();
        LogUtils.getLogger().info("Runtime Memory JEI expiry audit passed: expired entry removed, "
                + "active entry identity/access TTL preserved, cleanup rate limited");
    }

    /**
     * Both entries load at time 0 with 1 s access expiry, and the Sweep starts at 0 as well. Nine
     * 500 ms steps reach 4.5 s: each read of active renews it and every cleanIfDue call returns
     * false. At exactly 5 s the interval is met: expired must still count toward size, then
     * disappear after cleanup while active keeps the same object and loads stays at two. A last
     * call at the same time must return false.
     */
    static void verifyFixture() {
        ManualTicker ticker = new ManualTicker();
        AtomicInteger loads = new AtomicInteger();
        LoadingCache<String, Object> cache = CacheBuilder.newBuilder()
                .expireAfterAccess(1L, TimeUnit.SECONDS)
                .concurrencyLevel(1)
                .ticker(ticker)
                .build(new CacheLoader<String, Object>() {
                    @Override
                    public Object load(String key) {
                        loads.incrementAndGet();
                        return new Object();
                    }
                });
        cache.getUnchecked("expired");
        Object active = cache.getUnchecked("active");
        JeiExpiredCacheCleanup.Sweep sweep = new JeiExpiredCacheCleanup.Sweep(
                cache, ticker::read, JeiExpiredCacheCleanup.INTERVAL_NANOS, false);

        for (int step = 1; step <= 9; step++) {
            ticker.nanos += TimeUnit.MILLISECONDS.toNanos(500L);
            require(cache.getUnchecked("active") == active, "active access unexpectedly reloads entry");
            require(!sweep.cleanIfDue(), "cleanup runs more often than every five seconds");
        }
        ticker.nanos += TimeUnit.MILLISECONDS.toNanos(500L);
        require(cache.getUnchecked("active") == active, "access TTL is not renewed");
        require(cache.size() == 2, "fixture did not retain the expired entry before cleanup");
        require(sweep.cleanIfDue(), "due cleanup was skipped");
        require(cache.size() == 1, "expired entry remains physically retained");
        require(cache.getIfPresent("expired") == null, "expired entry remains visible");
        require(cache.getUnchecked("active") == active, "cleanup removes an active entry");
        require(loads.get() == 2, "cleanup or maintenance invokes the cache loader");
        require(!sweep.cleanIfDue(), "cleanup repeats on the next tick without elapsed time");
    }

    private static void require(boolean condition, String problem) {
        if (!condition) {
            throw new IllegalStateException("JEI expiry audit: " + problem);
        }
    }

    /**
     * Time changes only when the test adds to nanos.
     */
    private static final class ManualTicker extends Ticker {
        private long nanos;

        @Override
        public long read() {
            return nanos;
        }
    }
}
