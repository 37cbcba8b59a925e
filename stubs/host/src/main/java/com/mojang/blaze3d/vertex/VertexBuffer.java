// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexBuffer, written from the runtime_memory mod's calls
// (NativeRendererAudit, NativeBufferSafety's method list, LazyVertexBufferMixin's targets, SamplerNameTransform's loop
// shape): a GL vertex buffer, index buffer and vertex array made through LWJGL on the render thread.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;

public class VertexBuffer implements AutoCloseable {
    private final Usage usage;
    private int f_231217_;
    private int f_166860_;
    private int f_166862_;
    private VertexFormat format;
    private VertexFormat.Mode mode;
    private VertexFormat.IndexType indexType;
    private int indexCount;
    private int vertexCount;
    private boolean indexed;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
        RenderSystem.assertOnRenderThread();
        this.f_231217_ = GlStateManager._glGenBuffers();
        this.f_166860_ = GlStateManager._glGenBuffers();
        this.f_166862_ = GlStateManager._glGenVertexArrays();
    }

    /** Uploads a finished batch into this buffer (which must be bound) and releases the batch. */
    public void m_231221_(BufferBuilder.RenderedBuffer rendered) {
        if (m_231230_()) return;
        RenderSystem.assertOnRenderThread();
        try {
            BufferBuilder.DrawState state = rendered.m_231198_();
            format = m_231218_(state, rendered.m_231196_());
            indexed = m_231223_(state, rendered.m_231197_());
            indexCount = state.indexCount();
            indexType = state.indexType();
            vertexCount = state.f_85734_();
            mode = state.mode();
        } finally {
            rendered.m_231200_();
        }
    }

    private VertexFormat m_231218_(BufferBuilder.DrawState state, ByteBuffer vertices) {
        boolean bound = false;
        if (!state.f_85733_().equals(format)) {
            if (format != null) format.clearBufferState();
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, f_231217_);
            state.f_85733_().setupBufferState();
            bound = true;
        }
        if (!state.indexOnly()) {
            if (!bound) GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, f_231217_);
            GlStateManager._glBufferData(GL15.GL_ARRAY_BUFFER, vertices, usage.id);
        }
        return state.f_85733_();
    }

    private boolean m_231223_(BufferBuilder.DrawState state, ByteBuffer indices) {
        // Sequential batches upload no indices and draw with glDrawArrays here; Minecraft binds a
        // shared sequential index buffer for the mode and always draws with glDrawElements.
        if (state.sequentialIndex()) return false;
        GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, f_166860_);
        GlStateManager._glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, usage.id);
        return true;
    }

    public void m_85921_() {
        GlStateManager._glBindVertexArray(f_166862_);
    }

    public static void m_85931_() {
        GlStateManager._glBindVertexArray(0);
    }

    public void m_166882_() {
        RenderSystem.assertOnRenderThread();
        if (mode == null) throw new IllegalStateException("VertexBuffer drawn before upload");
        if (indexed) {
            GL11.glDrawElements(mode.glMode, indexCount, indexType.glType, 0L);
        } else {
            GL11.glDrawArrays(mode.glMode, 0, vertexCount);
        }
    }

    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        // Off the render thread this throws; Minecraft's version queues the draw as a render call
        // instead.
        RenderSystem.assertOnRenderThread();
        m_166876_(modelView, projection, shader);
    }

    private void m_166876_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        for (int i = 0; i < 12; ++i) {
            int texture = RenderSystem.getShaderTexture(i);
            shader.m_173350_("Sampler" + i, texture);
        }
        // Both matrices go unused and the shader is not cleared afterwards; Minecraft's version
        // sets them and other uniforms before apply and calls clear after drawing.
        shader.m_173363_();
        m_166882_();
    }

    @Override
    public void close() {
        if (f_231217_ >= 0) {
            GlStateManager._glDeleteBuffers(f_231217_);
            f_231217_ = -1;
        }
        if (f_166860_ >= 0) {
            GlStateManager._glDeleteBuffers(f_166860_);
            f_166860_ = -1;
        }
        if (f_166862_ >= 0) {
            GlStateManager._glDeleteVertexArrays(f_166862_);
            f_166862_ = -1;
        }
    }

    public VertexFormat m_166892_() {
        return format;
    }

    public boolean m_231230_() {
        return f_166862_ == -1;
    }

    public enum Usage {
        STATIC(GL15.GL_STATIC_DRAW);

        final int id;

        Usage(int id) {
            this.id = id;
        }
    }
}
