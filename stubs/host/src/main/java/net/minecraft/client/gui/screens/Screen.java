// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen, written from the runtime_memory mod's calls
// (the handlers and flags FrameProbe's screens override); drawn each frame as a plain panel.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.opengl.GL11;

public abstract class Screen {
    protected final Component title;
    protected int width;
    protected int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Whether the singleplayer game pauses while this screen is open. */
    public boolean m_7043_() {
        return true;
    }

    public boolean m_6913_() {
        return true;
    }

    /**
     * Always false in this stub, so Escape never closes a screen; Minecraft's keyPressed closes
     * the screen on Escape when m_6913_ allows it.
     */
    public boolean m_7933_(int key, int scan, int modifiers) {
        return false;
    }

    public boolean m_6375_(double x, double y, int button) {
        return false;
    }

    public boolean m_6348_(double x, double y, int button) {
        return false;
    }

    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        return false;
    }

    public boolean m_6050_(double x, double y, double delta) {
        return false;
    }

    /** A dark band across the middle third. */
    public void render(float partialTick) {
        fill(0, height / 3, width, height / 3, 0.1F, 0.1F, 0.1F);
    }

    protected static void fill(int x, int y, int w, int h, float red, float green, float blue) {
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(x, y, w, h);
        GL11.glClearColor(red, green, blue, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }
}
