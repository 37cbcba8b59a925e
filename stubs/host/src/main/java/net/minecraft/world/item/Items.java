// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items: the items the JEI stand-in shows in its recipes.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("minecraft:air");
    public static final Item STONE = new Item("minecraft:stone");
    public static final Item APPLE = new Item("minecraft:apple");
    public static final Item BOOK = new Item("minecraft:book");
    public static final Item ENCHANTED_BOOK = new Item("minecraft:enchanted_book");
    public static final Item DIAMOND_SWORD = new Item("minecraft:diamond_sword");
    public static final Item IRON_PICKAXE = new Item("minecraft:iron_pickaxe");

    private Items() {}
}
