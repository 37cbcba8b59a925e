// Stand-in for Falling Leaves' leaf settings loader: on each resource reload it reads the per-leaf spawn settings.
package de.cheaterpaul.fallingleaves.data;

import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class LeafSettingsLoader implements ResourceManagerReloadListener {
    @Override
    public void m_6213_(ResourceManager manager) {
        int loaded = 0;
        for (Map.Entry<String, JsonElement> entry : LeafLoader.read(manager, "leaf_settings.json").entrySet()) {
            if (entry.getValue().getAsJsonObject().get("spawnRate").getAsDouble() < 0.0) {
                throw new IllegalStateException("Negative leaf spawn rate for " + entry.getKey());
            }
            loaded++;
        }
        LogUtils.getLogger().info("Falling Leaves loaded {} leaf settings", loaded);
    }
}
