// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item: an item type known by its registry id, as ItemStack serializes it.
package net.minecraft.world.item;

public class Item {
    private final String id;

    Item(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // This gives the full id, such as minecraft:stone, where Minecraft's Item.toString gives
        // only the path.
        return id;
    }
}
