// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManager: resources are the assets of the
// jars on the game class path (assets/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation location);
}
