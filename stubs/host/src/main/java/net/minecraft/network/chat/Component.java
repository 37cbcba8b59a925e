// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component, written from the runtime_memory mod's calls.
package net.minecraft.network.chat;

/** A piece of styled text. */
public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    String getString();

    Style getStyle();
}
