// Stand-in for Falling Leaves' leaf settings loader: on each resource reload it reads the per-leaf spawn settings.
package de.cheaterpaul.fallingleaves.data;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class LeafSettingsLoader implements ResourceManagerReloadListener {
    public record LeafSettings(double spawnRate, boolean conifer) {
    }

    public static volatile Map<ResourceLocation, LeafSettings> settings = Map.of();

    @Override
    public void m_6213_(ResourceManager manager) {
        Map<ResourceLocation, LeafSettings> loaded = new HashMap<>();
        for (Map.Entry<String, com.google.gson.JsonElement> entry : LeafLoader.read(manager, "leaf_settings.json").entrySet()) {
            JsonObject value = entry.getValue().getAsJsonObject();
            double rate = value.get("spawnRate").getAsDouble();
            if (rate < 0.0) {
                throw new IllegalStateException("Negative leaf spawn rate for " + entry.getKey());
            }
            loaded.put(new ResourceLocation(entry.getKey()),
                    new LeafSettings(rate, value.has("conifer") && value.get("conifer").getAsBoolean()));
        }
        settings = loaded;
        LogUtils.getLogger().info("Falling Leaves loaded {} leaf settings", loaded.size());
    }
}
