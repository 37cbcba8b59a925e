// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Overlay: drawn over everything while present.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
    /**
     * Takes only a partial tick, not Minecraft's graphics context and mouse position.
     */
    public abstract void render(float partialTick);
}
