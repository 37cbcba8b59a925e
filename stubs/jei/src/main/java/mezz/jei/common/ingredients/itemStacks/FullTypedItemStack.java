// Stand-in for JEI's mezz.jei.common.ingredients.itemStacks.FullTypedItemStack, written from the runtime_memory mod's
// calls (FullTypedItemStackMixin redirects the constructor's copyTag): a typed stack with a count other than one.
package mezz.jei.common.ingredients.itemStacks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;

final class FullTypedItemStack extends TypedItemStack {
    private final Item item;
    private final CompoundTag tag;
    private final int count;

    FullTypedItemStack(Item item, CompoundTag tag, int count) {
        this.item = item;
        this.tag = copyTag(tag);
        this.count = count;
    }

    @Override
    protected Item item() {
        return item;
    }

    @Override
    protected CompoundTag tag() {
        return tag;
    }

    @Override
    protected int count() {
        return count;
    }
}
