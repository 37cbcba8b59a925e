/*
 * Checks by reflection that CompoundTag's backing map stays an ordinary mutable HashMap under the
 * sizing CompactTagMaps applies. For seven entry counts it checks a new tag, a copy and a binary
 * roundtrip, including exact table lengths for one to three entries when compaction is on. It then
 * checks copy isolation, live key removal and growth. Last, it checks that a map passed to the
 * constructor is kept and shared both ways, and that a child tag's own copy override runs once per
 * parent copy.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

import sun.misc.Unsafe;

public final class CompoundTagAudit {
    private CompoundTagAudit() {}

    public static void verify() {
        try {
            // The counts straddle the three-entry threshold in CompactTagMaps and add two larger
            // maps.
            for (int size : new int[]{0, 1, 2, 3, 4, 17, 257}) {
                CompoundTag original = new CompoundTag();
                for (int i = 0; i < size; i++) original.m_128405_("key" + i, i);
                Map<String, Tag> backing = backing(original);
                // The exact class is required, so a LinkedHashMap or any other subclass fails.
                require(backing.getClass() == HashMap.class, "ordinary mutable HashMap");
                if (CompactTagMaps.ENABLED && size > 0 && size <= 3) {
                    // HashMap allocates its table on the first put, which is why empty maps are
                    // skipped; new HashMap(4) gets a table of 4, and three entries stay within its
                    // threshold of 3.
                    require(tableLength((HashMap<?, ?>) backing) == 4, "small default capacity");
                }

                CompoundTag copied = original.m_6426_();
                require(copied.equals(original), "copy equality");
                require(backing(copied) != backing, "private copied map");
                if (CompactTagMaps.ENABLED && size > 0 && size <= 3) {
                    // One entry copies into new HashMap(2), whose table of 2 has threshold 1, so
                    // it does not resize; two or three entries keep a table of 4.
                    require(tableLength((HashMap<?, ?>) backing(copied)) == (size == 1 ? 2 : 4), "small copy capacity");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                NbtIo.m_128941_(original, new DataOutputStream(bytes));
                CompoundTag decoded = NbtIo.m_128928_(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
                require(original.equals(decoded), "binary roundtrip");
                if (CompactTagMaps.ENABLED && size > 0 && size <= 3) {
                    require(tableLength((HashMap<?, ?>) backing(decoded)) == 4, "small decoder capacity");
                }

                // A key added to the copy must not show up in the original.
                copied.m_128405_("extra", 982);
                require(!original.m_128441_("extra"), "copy mutation isolation");
                if (size > 0) {
                    // Removing through the key set's iterator must remove the entry from the tag
                    // itself.
                    Iterator<String> keys = original.m_128431_().iterator();
                    String removed = keys.next();
                    keys.remove();
                    require(!original.m_128441_(removed), "live keySet iterator remove");
                }
                // A thousand more entries force resizes well past the small starting table, and
                // every value must read back.
                for (int i = 0; i < 1_000; i++) original.m_128405_("growth" + i, i);
                for (int i = 0; i < 1_000; i++) require(original.m_128451_("growth" + i) == i, "normal map growth");
            }
            Map<String, Tag> supplied = new LinkedHashMap<>();
            SuppliedMapTag suppliedTag = new SuppliedMapTag(supplied);
            // The map-taking constructor must keep the caller's exact map object, so writes on
            // either side are visible to the other.
            require(backing(suppliedTag) == supplied, "supplied map identity preserved");
            supplied.put("fromMap", IntTag.m_128679_(12));
            require(suppliedTag.m_128451_("fromMap") == 12, "supplied map writes visible");
            suppliedTag.m_128405_("fromTag", 13);
            require(supplied.get("fromTag").equals(IntTag.m_128679_(13)), "tag writes visible in supplied map");
            // With one entry the child is alone; with 3 and 10 entries the copy crosses the
            // three-entry limit, so both copy paths are exercised.
            for (int size : new int[]{1, 3, 10}) {
                CompoundTag parent = new CompoundTag();
                CountingCopyTag child = new CountingCopyTag();
                parent.m_128365_("child", child);
                for (int i = 1; i < size; i++) parent.m_128405_("plain" + i, i);
                CompoundTag copy = parent.m_6426_();
                // The child's overriding copy must run exactly once per parent copy.
                require(child.calls == 1, "virtual child Tag.copy called exactly once");
                require(copy.m_128469_("child").m_128451_("customCopy") == 4321, "custom copy result retained");
                require(copy.m_128423_("child") != child, "mutable child not pooled");
            }
            LogUtils.getLogger().info("Runtime Memory compound map audit: 7 map sizes, 7000 growth reads, 3 virtual-copy fixtures passed; enabled={}, real HashMap/default/copy/load/alias verified", CompactTagMaps.ENABLED);
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot audit actual CompoundTag maps", failure);
        }
    }

    /**
     * Returns the first declared field typed exactly Map; the cast is unchecked.
     */
    static Map<String, Tag> backing(CompoundTag tag) throws ReflectiveOperationException {
        for (Field field : CompoundTag.class.getDeclaredFields()) {
            if (field.getType() == Map.class) {
                field.setAccessible(true);
                return (Map<String, Tag>) field.get(tag);
            }
        }
        throw new IllegalStateException("CompoundTag backing map not found");
    }

    /**
     * Reads HashMap's private table through Unsafe at the field offset, since setAccessible on a
     * java.util field fails unless the package is opened; returns 0 while no table is allocated
     * yet.
     */
    static int tableLength(HashMap<?, ?> map) throws ReflectiveOperationException {
        Field singleton = Unsafe.class.getDeclaredField("theUnsafe");
        singleton.setAccessible(true);
        Unsafe unsafe = (Unsafe) singleton.get(null);
        Field table = HashMap.class.getDeclaredField("table");
        Object[] values = (Object[]) unsafe.getObject(map, unsafe.objectFieldOffset(table));
        return values == null ? 0 : values.length;
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException("CompoundTag map audit failed: " + message);
    }

    /**
     * Exists only to reach the superclass constructor that takes a map.
     */
    private static final class SuppliedMapTag extends CompoundTag {
        private SuppliedMapTag(Map<String, Tag> supplied) {
            super(supplied);
        }
    }

    /**
     * Counts calls to its copy override and returns a fresh tag holding customCopy = 4321, so the
     * audit can tell the result was kept.
     */
    private static final class CountingCopyTag extends CompoundTag {
        private int calls;

        @Override
        public CompoundTag m_6426_() {
            calls++;
            CompoundTag result = new CompoundTag();
            result.m_128405_("customCopy", 4321);
            return result;
        }
    }
}
