// Stand-in for Puzzles Lib's Forge entry point: it holds the item display overrides that mods built on it register,
// and applies them to the item models on every client resource reload.
package fuzs.puzzleslib.impl;

import fuzs.puzzleslib.impl.client.init.ForgeItemDisplayOverrides;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

@Mod("puzzleslib")
public class PuzzlesLib {
    public static final ForgeItemDisplayOverrides ITEM_DISPLAY_OVERRIDES = new ForgeItemDisplayOverrides();

    public PuzzlesLib() {
        // What mods on Puzzles Lib register: a held model for the inventory views of these items.
        ITEM_DISPLAY_OVERRIDES.register(new ResourceLocation("minecraft", "item/trident"),
                new ResourceLocation("minecraft", "item/trident_in_hand"), "firstperson_righthand", "thirdperson_righthand");
        ITEM_DISPLAY_OVERRIDES.register(new ResourceLocation("minecraft", "item/spyglass"),
                new ResourceLocation("minecraft", "item/spyglass_in_hand"), "firstperson_righthand", "head");
        MinecraftForge.EVENT_BUS.addListener(PuzzlesLib::onRegisterReloadListeners);
    }

    private static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(ITEM_DISPLAY_OVERRIDES);
    }
}
