// Stand-in for Falling Leaves' leaf loader: on each resource reload it reads which blocks count as leaves.
package de.cheaterpaul.fallingleaves.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class LeafLoader implements ResourceManagerReloadListener {
    @Override
    public void m_6213_(ResourceManager manager) {
        Set<ResourceLocation> loaded = new TreeSet<>((a, b) -> a.toString().compareTo(b.toString()));
        for (JsonElement leaf : read(manager, "leaves.json").getAsJsonArray("leaves")) {
            loaded.add(new ResourceLocation(leaf.getAsString()));
        }
        LogUtils.getLogger().info("Falling Leaves loaded {} leaf blocks", loaded.size());
    }

    static JsonObject read(ResourceManager manager, String path) {
        ResourceLocation location = new ResourceLocation("fallingleaves", path);
        Resource resource = manager.m_213713_(location).orElseThrow(() -> new IllegalStateException("Missing " + location));
        try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
