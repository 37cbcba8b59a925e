// Stand-in for JEI's Forge entry point: when the client has joined its world, JEI starts (typed ingredients for
// its ingredient list and recipe slots, the vanilla plugin's grindstone recipes), then draws the first page of its
// ingredient list overlay each frame.
package mezz.jei.forge;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.common.ingredients.itemStacks.TypedItemStack;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipe;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeMaker;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("jei")
public class JustEnoughItems {
    /**
     * A fixed page of six slots, whereas JEI sizes its overlay grid to the screen.
     */
    private static final int PAGE_SIZE = 6;
    private static List<ITypedIngredient<ItemStack>> ingredientList;
    private static List<GrindstoneRecipe> grindstoneRecipes;

    public JustEnoughItems() {
        MinecraftForge.EVENT_BUS.addListener(JustEnoughItems::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(JustEnoughItems::onRenderTick);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase == TickEvent.Phase.END && ingredientList == null
                && minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            start();
        }
    }

    static void start() {
        long started = System.nanoTime();
        List<ItemStack> displayStacks = displayStacks();
        List<ITypedIngredient<ItemStack>> ingredients = new ArrayList<>();
        for (ItemStack stack : displayStacks) {
            ingredients.add(TypedItemStack.create(stack));
        }
        grindstoneRecipes = GrindstoneRecipeMaker.getRecipes(displayStacks);
        // Recipe slots get typed ingredients too, as the recipe layouts show them.
        List<ITypedIngredient<ItemStack>> slots = new ArrayList<>();
        for (GrindstoneRecipe recipe : grindstoneRecipes) {
            for (List<ItemStack> slot : List.of(recipe.getTopInputs(), recipe.getBottomInputs(), recipe.getOutputs())) {
                for (ItemStack stack : slot) {
                    slots.add(TypedItemStack.create(stack));
                }
            }
        }
        // Building the search index reads every ingredient once.
        int tagged = 0;
        Set<CompoundTag> storedTags = Collections.newSetFromMap(new IdentityHashMap<>());
        for (List<ITypedIngredient<ItemStack>> typed : List.of(ingredients, slots)) {
            for (ITypedIngredient<ItemStack> ingredient : typed) {
                ingredient.getIngredient();
                CompoundTag stored = ((TypedItemStack) ingredient).storedTag();
                if (stored != null) {
                    tagged++;
                    storedTags.add(stored);
                }
            }
        }
        ingredientList = ingredients;
        LogUtils.getLogger().info("JEI started: {} ingredients, {} recipe slot stacks, {} grindstone recipes; "
                        + "{} tagged typed stacks hold {} stored tag objects; took {} ms",
                ingredients.size(), slots.size(), grindstoneRecipes.size(), tagged, storedTags.size(),
                (System.nanoTime() - started) / 1_000_000L);
    }

    private static void onRenderTick(TickEvent.RenderTickEvent event) {
        List<ITypedIngredient<ItemStack>> list = ingredientList;
        if (event.phase != TickEvent.Phase.END || list == null) {
            return;
        }
        // The overlay's first page: each slot draws its cached stack.
        for (int slot = 0; slot < Math.min(PAGE_SIZE, list.size()); slot++) {
            list.get(slot).getIngredient();
        }
    }

    /** The ingredient list: plain stacks, tools carrying their Damage tag, enchanted tools and books, a full stack. */
    private static List<ItemStack> displayStacks() {
        // A fixed list of nine stacks here, whereas JEI builds its ingredient list from the game's
        // registered items; three are enchanted, which gives six grindstone recipes and twelve
        // recipe slot stacks.
        List<ItemStack> stacks = new ArrayList<>();
        stacks.add(new ItemStack(Items.STONE));
        stacks.add(new ItemStack(Items.APPLE));
        stacks.add(new ItemStack(Items.BOOK));
        stacks.add(damageable(Items.DIAMOND_SWORD));
        stacks.add(damageable(Items.IRON_PICKAXE));
        ItemStack sharpSword = damageable(Items.DIAMOND_SWORD);
        sharpSword.m_41784_().m_128365_("Enchantments", enchantments("minecraft:sharpness", 5));
        stacks.add(sharpSword);
        for (String enchantment : List.of("minecraft:mending", "minecraft:unbreaking")) {
            ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
            book.m_41784_().m_128365_("StoredEnchantments", enchantments(enchantment, 1));
            stacks.add(book);
        }
        stacks.add(new ItemStack(Items.STONE, 64));
        return stacks;
    }

    private static ItemStack damageable(Item item) {
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128405_("Damage", 0);
        return stack;
    }

    private static ListTag enchantments(String id, int level) {
        CompoundTag enchantment = new CompoundTag();
        enchantment.m_128365_("id", StringTag.valueOf(id));
        enchantment.m_128405_("lvl", level);
        ListTag list = new ListTag();
        list.add(enchantment);
        return list;
    }
}
