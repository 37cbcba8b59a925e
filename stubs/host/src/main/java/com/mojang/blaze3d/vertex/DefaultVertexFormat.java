// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.DefaultVertexFormat, written from the runtime_memory mod's calls.
package com.mojang.blaze3d.vertex;

/**
 * Minecraft builds each format from a map that names every element after its shader attribute
 * ("Position", "Color", "UV0" and so on), and it declares more elements and formats than these;
 * this stub passes the elements alone.
 */
public final class DefaultVertexFormat {
    public static final VertexFormatElement ELEMENT_POSITION =
        new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.POSITION, 3);
    public static final VertexFormatElement ELEMENT_COLOR =
        new VertexFormatElement(0, VertexFormatElement.Type.UBYTE, VertexFormatElement.Usage.COLOR, 4);
    public static final VertexFormatElement ELEMENT_UV0 =
        new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.UV, 2);
    public static final VertexFormatElement ELEMENT_UV2 =
        new VertexFormatElement(2, VertexFormatElement.Type.SHORT, VertexFormatElement.Usage.UV, 2);
    public static final VertexFormatElement ELEMENT_NORMAL =
        new VertexFormatElement(0, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.NORMAL, 3);
    public static final VertexFormatElement ELEMENT_PADDING =
        new VertexFormatElement(0, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.PADDING, 1);
    /** BLOCK: position, colour, texture uv, light uv, normal, one padding byte (32 bytes). */
    public static final VertexFormat f_85811_ =
        new VertexFormat(ELEMENT_POSITION, ELEMENT_COLOR, ELEMENT_UV0, ELEMENT_UV2, ELEMENT_NORMAL, ELEMENT_PADDING);
    /** POSITION_COLOR: 12 bytes of float position, 4 bytes of colour. */
    public static final VertexFormat f_85815_ = new VertexFormat(ELEMENT_POSITION, ELEMENT_COLOR);
    /** POSITION_COLOR_TEX_LIGHTMAP (text). */
    public static final VertexFormat f_85820_ = new VertexFormat(ELEMENT_POSITION, ELEMENT_COLOR, ELEMENT_UV0, ELEMENT_UV2);

    private DefaultVertexFormat() {
    }
}
