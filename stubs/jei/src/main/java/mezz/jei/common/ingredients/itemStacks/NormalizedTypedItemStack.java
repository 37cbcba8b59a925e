// Stand-in for JEI's mezz.jei.common.ingredients.itemStacks.NormalizedTypedItemStack, written from the runtime_memory
// mod's calls (NormalizedTypedItemStackMixin redirects the constructor's copyTag): a typed stack of count one.
package mezz.jei.common.ingredients.itemStacks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;

final class NormalizedTypedItemStack extends TypedItemStack {
    private final Item item;
    private final CompoundTag tag;

    NormalizedTypedItemStack(Item item, CompoundTag tag) {
        this.item = item;
        this.tag = copyTag(tag);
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
        return 1;
    }
}
