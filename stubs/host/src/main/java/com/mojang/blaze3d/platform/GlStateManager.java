// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.GlStateManager, written from the runtime_memory mod's calls
// and the stand-in VertexBuffer/ShaderInstance: each call goes to OpenGL through LWJGL on the render thread.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.function.Consumer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static int _glGenBuffers() {
        RenderSystem.assertOnRenderThread();
        return GL15.glGenBuffers();
    }

    public static int _glGenVertexArrays() {
        RenderSystem.assertOnRenderThread();
        return GL30.glGenVertexArrays();
    }

    public static void _glDeleteBuffers(int buffer) {
        RenderSystem.assertOnRenderThread();
        GL15.glDeleteBuffers(buffer);
    }

    public static void _glDeleteVertexArrays(int array) {
        RenderSystem.assertOnRenderThread();
        GL30.glDeleteVertexArrays(array);
    }

    public static void _glBindBuffer(int target, int buffer) {
        RenderSystem.assertOnRenderThread();
        GL15.glBindBuffer(target, buffer);
    }

    public static void _glBufferData(int target, ByteBuffer data, int usage) {
        RenderSystem.assertOnRenderThread();
        GL15.glBufferData(target, data, usage);
    }

    public static void _glBindVertexArray(int array) {
        RenderSystem.assertOnRenderThread();
        GL30.glBindVertexArray(array);
    }

    public static void _activeTexture(int texture) {
        RenderSystem.assertOnRenderThread();
        GL13.glActiveTexture(texture);
    }

    public static void _bindTexture(int texture) {
        RenderSystem.assertOnRenderThread();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static void _pixelStore(int parameter, int value) {
        RenderSystem.assertOnRenderThread();
        GL11.glPixelStorei(parameter, value);
    }

    /** Writes RGBA pixels into the bound 2D texture, then hands the pixels to closer. */
    public static void upload(int level, int x, int y, int width, int height, NativeImage.Format format,
            IntBuffer pixels, Consumer<IntBuffer> closer) {
        // Runs at once on the calling thread here; Minecraft queues the upload with
        // RenderSystem.recordRenderCall when called off the render thread.
        try {
            // Formats other than RGBA throw here, while Minecraft uploads any NativeImage format
            // with that format's own GL settings.
            if (format != NativeImage.Format.RGBA) throw new IllegalArgumentException("Unsupported upload format " + format);
            _pixelStore(GL12.GL_UNPACK_ROW_LENGTH, width);
            _pixelStore(GL12.GL_UNPACK_SKIP_PIXELS, 0);
            _pixelStore(GL12.GL_UNPACK_SKIP_ROWS, 0);
            _pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, level, x, y, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        } finally {
            closer.accept(pixels);
        }
    }
}
