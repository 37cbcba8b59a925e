// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent, written from the runtime_memory mod's
// calls (Component.m_237113_ returns it; m_130948_ sets its style).
package net.minecraft.network.chat;

public final class MutableComponent implements Component {
    private final String text;
    private Style style = Style.f_131099_;

    MutableComponent(String text) {
        this.text = text;
    }

    /** setStyle */
    public MutableComponent m_130948_(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public Style getStyle() {
        return style;
    }
}
