// Stand-in for Blackgear Platform's Forge entry point: each client frame it fires its HUD event for the HUD elements
// it wraps, to the handlers registered by the platform and the mods built on it.
package com.blackgear.platform.forge;

import com.blackgear.platform.client.event.HudRenderEvent;
import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("blackgear")
public class BlackgearPlatform {
    private static final List<ResourceLocation> ELEMENTS = List.of(
            new ResourceLocation("minecraft", "hotbar"), new ResourceLocation("minecraft", "crosshair"));
    private static final PoseStack GRAPHICS = new PoseStack();
    private static long frames;

    public BlackgearPlatform() {
        HudRenderEvent.EVENT.register(BlackgearPlatform::placeElement);
        HudRenderEvent.EVENT.register(BlackgearPlatform::checkBalanced);
        MinecraftForge.EVENT_BUS.addListener(BlackgearPlatform::onRenderTick);
    }

    private static void onRenderTick(TickEvent.RenderTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || minecraft.f_91074_ == null) {
            return;
        }
        Window window = minecraft.m_91268_();
        for (ResourceLocation element : ELEMENTS) {
            HudRenderEvent.EVENT.invoker().render(GRAPHICS, event.renderTickTime, element, window);
        }
        if (frames++ == 0) {
            LogUtils.getLogger().info("Blackgear Platform HUD event fired for {} elements through invoker {}",
                    ELEMENTS.size(), HudRenderEvent.EVENT.invoker().getClass().getName());
        }
    }

    /** Places an element the way the HUD lays it out: the hotbar centred at the bottom, the crosshair in the middle. */
    private static void placeElement(PoseStack graphics, float partialTick, ResourceLocation element, Window context) {
        graphics.m_85836_();
        float x = context.m_85441_() / 2.0F;
        float y = element.m_135815_().equals("hotbar") ? context.m_85442_() - 22.0F : context.m_85442_() / 2.0F;
        graphics.m_252880_(x, y, 0.0F);
        graphics.m_85849_();
    }

    /** Every element must leave the HUD pose stack as it found it. */
    private static void checkBalanced(PoseStack graphics, float partialTick, ResourceLocation element, Window context) {
        if (!graphics.m_85851_()) {
            throw new IllegalStateException("HUD element " + element + " left pose stack entries after frame " + frames);
        }
    }
}
