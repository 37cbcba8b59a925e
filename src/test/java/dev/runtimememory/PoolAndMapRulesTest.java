/*
 * Calls ClimateParameterPool and CompactTagMaps directly in the test JVM. The pool is static and
 * shared across tests, so each check compares statistics() before and after. Index 0 grows with
 * each non-null request, index 1 with each call that returns a different instance, and index 3 is
 * read as the pool size. The pool tests use values far from each other's ranges so earlier entries
 * cannot match.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.biome.Climate;

import org.junit.jupiter.api.Test;

/** ClimateParameterPool and CompactTagMaps called in-process (both default to on here). */
class PoolAndMapRulesTest {
    /**
     * A one-wide interval [value, value + 1]. Equal arguments give equal but distinct objects.
     */
    private static Climate.Parameter interval(long value) {
        return new Climate.Parameter(value, value + 1L);
    }

    /** The first equal instance wins; null passes by uncounted; reused counts only real swaps. */
    @Test
    void canonicalizeCountsRequestsAndSwaps() {
        long[] before = ClimateParameterPool.statistics();
        Climate.Parameter first = interval(-9_000_001L);
        assertSame(first, ClimateParameterPool.canonicalize(first));
        assertSame(first, ClimateParameterPool.canonicalize(first));
        assertSame(first, ClimateParameterPool.canonicalize(interval(-9_000_001L)));
        assertNull(ClimateParameterPool.canonicalize(null));
        long[] after = ClimateParameterPool.statistics();
        // Three non-null requests are counted, and the null request is not. Only the third call, a
        // new equal object, was swapped for first.
        assertEquals(3L, after[0] - before[0]);
        assertEquals(1L, after[1] - before[1]);

        Climate.Parameter[] node = {interval(-9_000_001L), null, interval(-9_000_003L), interval(-9_000_003L)};
        // compactNode rewrites the array in place. node[0] becomes the pooled first, the null
        // stays, and the equal pair at 2 and 3 ends up as one instance.
        ClimateParameterPool.compactNode(node);
        assertSame(first, node[0]);
        assertNull(node[1]);
        assertSame(node[2], node[3]);
        assertEquals(1L, ClimateParameterPool.statistics()[2] - after[2]);
    }

    /** The pool holds 4096 intervals and evicts the least recently used one, not the oldest inserted. */
    @Test
    void fullPoolEvictsLeastRecentlyUsed() {
        // Fills the pool to 4096 with distinct intervals, spaced 2 apart so no two are equal.
        for (long i = 0; i < 4_096; i++) ClimateParameterPool.canonicalize(interval(10_000_000L + 2L * i));
        Climate.Parameter older = interval(-20_000_000L);
        Climate.Parameter newer = interval(-20_000_010L);
        ClimateParameterPool.canonicalize(older);
        ClimateParameterPool.canonicalize(newer);
        // Reading the older one again makes the newer one the least recently used.
        assertSame(older, ClimateParameterPool.canonicalize(interval(-20_000_000L)));
        // Trace: inserting older and newer evicted two fill entries, leaving 4094. Of these 4095
        // inserts, 4094 evict the remaining fill entries and the last evicts newer. older survives
        // because it was touched after newer.
        for (long i = 0; i < 4_095; i++) ClimateParameterPool.canonicalize(interval(30_000_000L + 2L * i));
        assertEquals(4_096L, ClimateParameterPool.statistics()[3]);
        assertSame(older, ClimateParameterPool.canonicalize(interval(-20_000_000L)));
        Climate.Parameter again = interval(-20_000_010L);
        // newer was evicted, so an equal fresh instance is stored and returned as itself.
        assertSame(again, ClimateParameterPool.canonicalize(again));
    }

    /** Cases the start command's audit leaves out: an empty copy still grows to table 4; 4 entries fall back to Guava (table 8). */
    @Test
    void compactMapCapacitiesFollowTheEntryCount() throws Exception {
        // An empty source still gives a map whose table grows to length 4 on the first put.
        HashMap<String, Tag> empty = CompactTagMaps.copyTransformed(Map.of());
        empty.put("a", IntTag.m_128679_(1));
        assertEquals(4, CompoundTagAudit.tableLength(empty));
        Map<String, Tag> source = new LinkedHashMap<>();
        for (int i = 0; i < 4; i++) source.put("k" + i, IntTag.m_128679_(i));
        HashMap<String, Tag> copy = CompactTagMaps.copyTransformed(source);
        assertEquals(source, copy);
        assertNotSame(source, copy);
        // Four entries give a table of length 8.
        assertEquals(8, CompoundTagAudit.tableLength(copy));
    }
}
