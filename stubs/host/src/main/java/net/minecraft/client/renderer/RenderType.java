// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType, written from the runtime_memory mod's calls
// (solid, translucent, create, CompositeState builder), the fonts stand-in's (text) and what the Oculus stand-in reads
// (format, mode, sortOnUpload, the transparency state).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final RenderType SOLID = m_173215_("solid", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS,
            2097152, true, false, CompositeState.m_110628_().setTransparencyState(NO_TRANSPARENCY).m_110691_(true));
    private static final RenderType TRANSLUCENT = m_173215_("translucent", DefaultVertexFormat.f_85811_,
            VertexFormat.Mode.QUADS, 2097152, true, true,
            CompositeState.m_110628_().setTransparencyState(TRANSLUCENT_TRANSPARENCY).m_110691_(true));
    private static final Map<ResourceLocation, RenderType> TEXT = new HashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final boolean sortOnUpload;
    private final CompositeState state;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, boolean sortOnUpload, CompositeState state) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.sortOnUpload = sortOnUpload;
        this.state = state;
    }

    public static RenderType m_110451_() {
        return SOLID;
    }

    public static RenderType m_110466_() {
        return TRANSLUCENT;
    }

    /** The text type of one font atlas texture, one instance per location. */
    public static RenderType m_110497_(ResourceLocation texture) {
        return TEXT.computeIfAbsent(texture, location -> m_173215_("text", DefaultVertexFormat.f_85820_,
                VertexFormat.Mode.QUADS, 256, false, true,
                CompositeState.m_110628_().setTransparencyState(TRANSLUCENT_TRANSPARENCY).m_110691_(false)));
    }

    /**
     * bufferSize and affectsCrumbling are dropped here, while Minecraft's create keeps both on the
     * type it returns.
     */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, sortOnUpload, state);
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /** Translucent types sort their quads before upload, so their batches carry an index buffer. */
    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public static final class CompositeState {
        /**
         * Only transparency is kept; Minecraft's composite state also holds texture, shader,
         * lightmap and other shards.
         */
        final TransparencyStateShard transparencyState;

        private CompositeState(TransparencyStateShard transparencyState) {
            this.transparencyState = transparencyState;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private TransparencyStateShard transparencyState = NO_TRANSPARENCY;

            private CompositeStateBuilder() {
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparencyState) {
                this.transparencyState = transparencyState;
                return this;
            }

            /**
             * The outline flag is ignored here; Minecraft uses it to pick the state's outline
             * property.
             */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(transparencyState);
            }
        }
    }
}
