// Stand-in for JEI's mezz.jei.common.ingredients.itemStacks.TypedItemStack, written from the runtime_memory mod's
// calls (JeiExpiredCacheMixin, TypedItemStackMixin, JeiSnapshotAudit): an item stack kept as item + tag (+ count),
// whose ItemStack is made on demand and cached for a short while after each access.
package mezz.jei.common.ingredients.itemStacks;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public abstract class TypedItemStack implements ITypedIngredient<ItemStack> {
    private static final LoadingCache<TypedItemStack, ItemStack> CACHE;

    static {
        CACHE = CacheBuilder.newBuilder()
                .expireAfterAccess(1, TimeUnit.SECONDS)
                .build(new CacheLoader<>() {
                    @Override
                    public ItemStack load(TypedItemStack key) {
                        return key.createItemStackUncached();
                    }
                });
    }

    public static ITypedIngredient<ItemStack> create(ItemStack stack) {
        Item item = stack.m_41720_();
        int count = stack.m_41613_();
        if (count == 1) {
            return new NormalizedTypedItemStack(item, copyTag(stack.m_41783_()));
        }
        return new FullTypedItemStack(item, copyTag(stack.m_41783_()), count);
    }

    protected static CompoundTag copyTag(CompoundTag tag) {
        return tag == null ? null : tag.m_6426_();
    }

    protected abstract Item item();

    protected abstract CompoundTag tag();

    protected abstract int count();

    @Override
    public ItemStack getIngredient() {
        return CACHE.getUnchecked(this);
    }

    /** A fresh stack from what this typed stack stored; the stored tag is never handed out. */
    protected ItemStack createItemStackUncached() {
        ItemStack stack = new ItemStack(item(), count());
        CompoundTag tag = tag();
        if (tag != null) {
            stack.m_41751_(tag.m_6426_());
        }
        return stack;
    }

    /** The stored tag object itself, for JEI's own bookkeeping of the ingredient list. */
    public CompoundTag storedTag() {
        return tag();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TypedItemStack typed && typed.getClass() == getClass() && typed.item() == item()
                && typed.count() == count() && Objects.equals(typed.tag(), tag());
    }

    @Override
    public int hashCode() {
        return (System.identityHashCode(item()) * 31 + count()) * 31 + Objects.hashCode(tag());
    }
}
