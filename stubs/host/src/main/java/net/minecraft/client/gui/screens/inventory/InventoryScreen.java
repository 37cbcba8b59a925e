// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.InventoryScreen, written from the
// runtime_memory mod's calls: the player's inventory, drawn as a panel of 4 rows of 9 slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    public InventoryScreen(Player player) {
        // A literal title here, where Minecraft uses the translated container.crafting key.
        super(Component.m_237113_("Crafting"));
    }

    /** Container screens do not pause the game. */
    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void render(float partialTick) {
        int slot = Math.min(width, height) / 10;
        int left = (width - slot * 9) / 2;
        int top = (height - slot * 4) / 2;
        for (int i = 0; i < 36; i++) {
            fill(left + i % 9 * slot, top + i / 9 * slot, slot - 2, slot - 2, 0.55F, 0.55F, 0.55F);
        }
    }
}
