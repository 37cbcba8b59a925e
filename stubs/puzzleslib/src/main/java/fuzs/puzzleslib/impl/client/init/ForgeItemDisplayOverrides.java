// Stand-in for Puzzles Lib's fuzs.puzzleslib.impl.client.init.ForgeItemDisplayOverrides, written from the
// runtime_memory mod's PuzzlesModelCapturesMixin and PuzzlesModelCaptures: its first anonymous class ($1) is the model
// that swaps in another model for some display contexts; its constructor uses the captured entry, models, itemModel
// and the outer instance.
package fuzs.puzzleslib.impl.client.init;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class ForgeItemDisplayOverrides implements ResourceManagerReloadListener {
    /** Stands for Minecraft's baked item model, which only this stand-in uses. */
    public interface Model {
    }

    private record BakedItemModel(ResourceLocation location) implements Model {
    }

    private final Map<ResourceLocation, Map<String, ResourceLocation>> overrideLocations = new LinkedHashMap<>();

    public void register(ResourceLocation itemModel, ResourceLocation overrideModel, String... displayContexts) {
        Map<String, ResourceLocation> contexts = overrideLocations.computeIfAbsent(itemModel, key -> new LinkedHashMap<>());
        for (String context : displayContexts) {
            contexts.put(context, overrideModel);
        }
    }

    /** Bakes every model the overrides name, then wraps each overridden item model. */
    @Override
    public void m_6213_(ResourceManager manager) {
        Map<ResourceLocation, Model> models = new HashMap<>();
        for (Map.Entry<ResourceLocation, Map<String, ResourceLocation>> entry : overrideLocations.entrySet()) {
            models.put(entry.getKey(), new BakedItemModel(entry.getKey()));
            for (ResourceLocation override : entry.getValue().values()) {
                models.put(override, new BakedItemModel(override));
            }
        }
        int applied = 0;
        for (Map.Entry<ResourceLocation, Map<String, ResourceLocation>> entry : List.copyOf(overrideLocations.entrySet())) {
            Model itemModel = models.get(entry.getKey());
            // This wrapper only stores its models and hands nothing back, and the map it is put
            // into is local, while the Puzzles Lib class gives the renderer the swapped-in model
            // for the listed display contexts.
            Model model = new Model() {
                private final Map<String, Model> byContext = new HashMap<>();
                private final Model fallback;

                {
                    for (Map.Entry<String, ResourceLocation> override : entry.getValue().entrySet()) {
                        byContext.put(override.getKey(), ForgeItemDisplayOverrides.this.resolve(models, override.getValue()));
                    }
                    fallback = itemModel;
                }
            };
            models.put(entry.getKey(), model);
            applied++;
        }
        LogUtils.getLogger().info("Puzzles Lib applied {} item display overrides", applied);
    }

    private Model resolve(Map<ResourceLocation, Model> models, ResourceLocation location) {
        Model model = models.get(location);
        if (model == null) {
            throw new IllegalStateException("Missing override model " + location);
        }
        return model;
    }
}
