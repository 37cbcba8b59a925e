// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.PaletteResize, written from the runtime_memory mod's calls.
package net.minecraft.world.level.chunk;

/** Called by a full palette: the owner moves to a palette of the given bits and returns the value's id there. */
public interface PaletteResize<T> {
    int onResize(int bits, T value);
}
