// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.MemoryTracker, written from the runtime_memory mod's calls
// (LazyNativeBufferMixin) and the stand-in BufferBuilder's: native memory through LWJGL.
package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

public final class MemoryTracker {
    private MemoryTracker() {
    }

    public static ByteBuffer m_182527_(int size) {
        ByteBuffer buffer = MemoryUtil.memAlloc(size);
        if (buffer == null) throw new OutOfMemoryError("Failed to allocate " + size + " bytes");
        return buffer;
    }

    public static ByteBuffer resize(ByteBuffer buffer, int size) {
        ByteBuffer resized = MemoryUtil.memRealloc(buffer, size);
        if (resized == null) throw new OutOfMemoryError("Failed to resize buffer to " + size + " bytes");
        return resized;
    }
}
