// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack (with Forge's serializeNBT), written from the
// runtime_memory mod's calls (RecipeStackList, JeiSnapshotAudit) and its reflective write of the tag field f_41590_.
package net.minecraft.world.item;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;

public final class ItemStack {
    private final Item item;
    private int count;
    private CompoundTag f_41590_;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return item == Items.AIR || count <= 0;
    }

    /** copy: same item and count with a copy of the tag */
    public ItemStack m_41777_() {
        // Minecraft's copy returns ItemStack.EMPTY for an empty stack; this stub copies empty
        // stacks too, keeping their item and count.
        ItemStack copy = new ItemStack(item, count);
        if (f_41590_ != null) copy.f_41590_ = f_41590_.m_6426_();
        return copy;
    }

    /** getCount */
    public int m_41613_() {
        return count;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** getTag, null when the stack has none */
    public CompoundTag m_41783_() {
        return f_41590_;
    }

    /** setTag: keeps the given tag itself (null removes it) */
    public void m_41751_(CompoundTag tag) {
        f_41590_ = tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (f_41590_ == null) f_41590_ = new CompoundTag();
        return f_41590_;
    }

    /** Forge's INBTSerializable view: id, Count and a copy of the tag when present. */
    public CompoundTag serializeNBT() {
        CompoundTag saved = new CompoundTag();
        saved.m_128365_("id", StringTag.valueOf(item.toString()));
        saved.m_128365_("Count", ByteTag.valueOf((byte) count));
        if (f_41590_ != null) saved.m_128365_("tag", f_41590_.m_6426_());
        return saved;
    }
}
