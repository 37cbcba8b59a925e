// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag: the JEI stand-in's enchantment lists (add), with binary NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    public static final TagType<ListTag> TYPE = (input, depth, accounter) -> {
        accounter.accountBytes(37L);
        if (depth > 512) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > 512");
        byte type = input.readByte();
        int size = input.readInt();
        if (type == 0 && size > 0) throw new IOException("Missing type on ListTag");
        accounter.accountBytes(4L * size);
        ListTag list = new ListTag();
        for (int i = 0; i < size; i++) list.add(TagTypes.getType(type).m_7300_(input, depth + 1, accounter));
        return list;
    };
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    /** Every element has the first element's type. */
    @Override
    public void add(int index, Tag tag) {
        if (list.isEmpty()) type = tag.getId();
        else if (tag.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        list.add(index, tag);
    }

    /**
     * set is not overridden, so AbstractList makes it throw UnsupportedOperationException, unlike
     * Minecraft's ListTag, which replaces the element.
     */
    @Override public Tag get(int index) { return list.get(index); }
    @Override public Tag remove(int index) { return list.remove(index); }
    @Override public int size() { return list.size(); }
    @Override public byte getId() { return 9; }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? 0 : type);
        output.writeInt(list.size());
        for (Tag tag : list) tag.write(output);
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.m_6426_());
        return copy;
    }
}
