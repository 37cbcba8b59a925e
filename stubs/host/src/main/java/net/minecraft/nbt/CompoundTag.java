// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag, written from the runtime_memory mod's calls and the
// CompoundTag mixins' targets: the no-argument constructor and m_6426_ each make their map with one Guava Maps.newHashMap
// call, and CompoundTag$1 (TYPE) loads into a map from one Maps.newHashMap() call.
package net.minecraft.nbt;

import com.google.common.collect.Maps;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    public static final TagType<CompoundTag> TYPE = new TagType<>() {
        @Override
        public CompoundTag m_7300_(DataInput input, int depth, NbtAccounter accounter) throws IOException {
            accounter.accountBytes(48L);
            if (depth > 512) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > 512");
            Map<String, Tag> tags = Maps.newHashMap();
            byte id;
            while ((id = input.readByte()) != 0) {
                String name = input.readUTF();
                accounter.accountBytes(28L + 2L * name.length());
                Tag tag = TagTypes.getType(id).m_7300_(input, depth + 1, accounter);
                if (tags.put(name, tag) == null) accounter.accountBytes(36L);
            }
            return new CompoundTag(tags);
        }
    };
    private final Map<String, Tag> tags;

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public CompoundTag() {
        this(Maps.newHashMap());
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            Tag tag = entry.getValue();
            output.writeByte(tag.getId());
            output.writeUTF(entry.getKey());
            tag.write(output);
        }
        output.writeByte(0);
    }

    /** copy: a new map of every child's own copy. */
    @Override
    public CompoundTag m_6426_() {
        return new CompoundTag(Maps.newHashMap(Maps.transformValues(tags, Tag::m_6426_)));
    }

    /** getAllKeys: the live key set */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** put */
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, IntTag.m_128679_(value));
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    /** get */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** getInt: 0 unless the key holds a number */
    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag number ? number.getAsInt() : 0;
    }

    /** getCompound: a new empty tag unless the key holds a compound */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag compound && tags.equals(compound.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
