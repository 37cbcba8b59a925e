// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.GameRenderer: draws one frame of the level (fog-coloured
// clear, sky above the horizon), then the open screen.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL11;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera camera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(float partialTick) {
        int width = minecraft.m_91268_().m_85441_();
        int height = minecraft.m_91268_().m_85442_();
        GL11.glViewport(0, 0, width, height);
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            camera.setup(minecraft.f_91074_);
            FogRenderer.m_109018_(camera, partialTick, minecraft.f_91073_, minecraft.f_91066_.m_231984_().m_231551_(), 0.0F);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            // In this stub the sky is a flat band of one colour with no blocks drawn, not
            // Minecraft's sky with sun, moon, stars and clouds over the rendered world.
            Vec3 sky = minecraft.f_91073_.m_171660_(camera.m_90583_(), partialTick);
            // Sky fills the screen above the horizon, which rises as the camera pitches down (positive x rotation).
            double pitch = Math.max(-90.0, Math.min(90.0, minecraft.f_91074_.xRot()));
            int skyHeight = (int) (height * (0.5 - pitch / 180.0));
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
            GL11.glScissor(0, height - skyHeight, width, skyHeight);
            GL11.glClearColor((float) sky.f_82479_, (float) sky.f_82480_, (float) sky.f_82481_, 1.0F);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        } else {
            GL11.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        }
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.render(partialTick);
        }
    }
}
