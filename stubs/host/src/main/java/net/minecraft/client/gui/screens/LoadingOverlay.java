// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.LoadingOverlay: shown while resources reload, it
// removes itself on the first frame after the reload has finished and rethrows a failed reload.
package net.minecraft.client.gui.screens;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

public class LoadingOverlay extends Overlay {
    private final Minecraft minecraft;
    private final CompletableFuture<Void> reload;

    public LoadingOverlay(Minecraft minecraft, CompletableFuture<Void> reload) {
        this.minecraft = minecraft;
        this.reload = reload;
    }

    @Override
    public void render(float partialTick) {
        GL11.glClearColor(0.94F, 0.2F, 0.25F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        // The overlay is removed on the first frame the reload is done, with no logo and no
        // fade-out as in Minecraft.
        if (reload.isDone()) {
            minecraft.setOverlay(null);
            reload.join();
        }
    }
}
