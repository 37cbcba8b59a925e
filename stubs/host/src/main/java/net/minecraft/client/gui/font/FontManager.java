// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.font.FontManager: the reload listener through which the
// stand-in client loads fonts and makes Minecraft's Font (the runtime_memory mod reads them via Minecraft.f_91062_).
package net.minecraft.client.gui.font;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.providers.UnihexProvider;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

/**
 * Reads assets/NS/font/NAME.json for the default and the uniform font ({"providers": [{"type": "unihex",
 * "hex_file": "NS:PATH"}]}), loads each provider in the background, then swaps in new FontSets on the game thread.
 */
public class FontManager implements PreparableReloadListener, AutoCloseable {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<ResourceLocation> FONTS = List.of(Style.DEFAULT_FONT, Minecraft.f_91058_);
    private final FontSet missing = new FontSet(new ResourceLocation("minecraft", "missing"), List.of());
    private volatile Map<ResourceLocation, FontSet> fontSets = Map.of();

    /** A Font that follows this manager across reloads; fonts that failed to load draw missing glyphs. */
    public Font createFont() {
        return new Font(font -> fontSets.getOrDefault(font, missing));
    }

    @Override
    public CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, Executor background,
                                           Executor game) {
        return CompletableFuture.supplyAsync(() -> load(manager), background)
                .thenCompose(barrier::m_6769_)
                .thenAcceptAsync(this::apply, game);
    }

    private static Map<ResourceLocation, List<GlyphProvider>> load(ResourceManager manager) {
        Map<ResourceLocation, GlyphProvider> byFile = new HashMap<>();
        Map<ResourceLocation, List<GlyphProvider>> fonts = new LinkedHashMap<>();
        for (ResourceLocation font : FONTS) {
            ResourceLocation definition = new ResourceLocation(font.m_135827_(), "font/" + font.m_135815_() + ".json");
            // Only the top pack's definition is read here, while Minecraft merges the providers of
            // this file from every pack.
            Resource resource = manager.m_213713_(definition).orElse(null);
            if (resource == null) {
                LOGGER.warn("Font {} has no definition {}", font, definition);
                continue;
            }
            List<GlyphProvider> providers = new ArrayList<>();
            try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("providers")) {
                    providers.add(provider(manager, element.getAsJsonObject(), byFile));
                }
            } catch (IOException | RuntimeException error) {
                // A bad definition fails the whole reload here, while Minecraft logs a warning and
                // loads the other fonts.
                throw new IllegalStateException("Cannot load font " + font + " from " + definition, error);
            }
            fonts.put(font, providers);
        }
        return fonts;
    }

    private static GlyphProvider provider(ResourceManager manager, JsonObject json, Map<ResourceLocation, GlyphProvider> byFile)
            throws IOException {
        String type = json.get("type").getAsString();
        // Only unihex is known here, while Minecraft also reads bitmap, ttf, space, reference and
        // legacy_unicode providers.
        if (!"unihex".equals(type)) {
            throw new IOException("Unknown font provider type " + type);
        }
        UnihexProvider.Definition definition =
                new UnihexProvider.Definition(new ResourceLocation(json.get("hex_file").getAsString()));
        GlyphProvider provider = byFile.get(definition.hexFile());
        if (provider == null) {
            Resource hex = manager.m_213713_(definition.hexFile())
                    .orElseThrow(() -> new IOException("Missing hex file " + definition.hexFile()));
            try (InputStream input = hex.m_215507_()) {
                provider = definition.m_285832_(input);
            }
            byFile.put(definition.hexFile(), provider);
            LOGGER.info("Loaded {} glyphs from {}", provider.m_6990_().size(), definition.hexFile());
        }
        return provider;
    }

    private void apply(Map<ResourceLocation, List<GlyphProvider>> fonts) {
        Map<ResourceLocation, FontSet> sets = new HashMap<>();
        fonts.forEach((font, providers) -> sets.put(font, new FontSet(font, providers)));
        Map<ResourceLocation, FontSet> old = fontSets;
        fontSets = Map.copyOf(sets);
        old.values().forEach(FontSet::close);
        LOGGER.info("Fonts ready: {}", fonts.keySet());
    }

    @Override
    public void close() {
        fontSets.values().forEach(FontSet::close);
        missing.close();
    }
}
