// Stand-in for JEI's vanilla grindstone recipe maker: grindstone display recipes made from the ingredient list's
// display stacks, as JEI's vanilla plugin registers them.
package mezz.jei.library.plugins.vanilla.grindstone;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class GrindstoneRecipeMaker {
    private GrindstoneRecipeMaker() {
    }

    /**
     * Disenchanting recipes for each enchanted display stack, placed in the top slot and in the bottom slot: the
     * output keeps the rest of the tag without its enchantments, an enchanted book becoming a plain book.
     */
    public static List<GrindstoneRecipe> getRecipes(List<ItemStack> displayStacks) {
        List<GrindstoneRecipe> recipes = new ArrayList<>();
        for (ItemStack stack : displayStacks) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !(tag.m_128441_("Enchantments") || tag.m_128441_("StoredEnchantments"))) {
                continue;
            }
            ItemStack output = new ItemStack(stack.m_41720_() == Items.ENCHANTED_BOOK ? Items.BOOK : stack.m_41720_(), stack.m_41613_());
            CompoundTag kept = tag.m_6426_();
            kept.m_128431_().removeIf(key -> key.equals("Enchantments") || key.equals("StoredEnchantments"));
            if (!kept.m_128431_().isEmpty()) {
                output.m_41751_(kept);
            }
            recipes.add(new GrindstoneRecipe(List.of(stack), List.of(), List.of(output)));
            recipes.add(new GrindstoneRecipe(List.of(), List.of(stack), List.of(output)));
        }
        return recipes;
    }
}
