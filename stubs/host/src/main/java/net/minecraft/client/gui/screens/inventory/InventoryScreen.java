// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.InventoryScreen, written from the
// runtime_memory mod's calls: the player's inventory, drawn as a panel of 4 rows of 9 slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    public InventoryScreen(Player player) {
        super(Component.m_237113_("Crafting"));
    }

    /** Container screens do not pause the game. */
    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void render(float partialTick) {
        int panelWidth = Math.min(width, 352);
        int panelHeight = Math.min(height, 332);
        int left = (width - panelWidth) / 2;
        int top = (height - panelHeight) / 2;
        fill(left, top, panelWidth, panelHeight, 0.78F, 0.78F, 0.78F);
        int slot = panelWidth / 10;
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 9; column++) {
                fill(left + slot / 2 + column * slot, top + slot / 2 + row * slot, slot - 4, slot - 4, 0.55F, 0.55F, 0.55F);
            }
        }
    }
}
