/*
 * Decides, mixin by mixin, whether the runtime memory patches apply, and brackets some of them
 * with guard hooks around class transformation. shouldApplyMixin routes each mixin by its name to
 * a check built from system-property flags, the set of loaded mods, and SHA-256 digests of target
 * class bytes read from the class loader. Patches that depend on known bytecode are allowed only
 * when those digests match pinned values. preApply and postApply then let OculusOwnerPatchGuard,
 * ThreadingDetectorPatchGuard and SamplerNameTransform prepare and finish the class nodes for the
 * mixins they cover. Rejections caused by a digest mismatch, an unallowed mod or a read failure
 * are logged to standard error with the reason.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.ColorMixinPolicy;
import dev.runtimememory.OculusOwnerPatchGuard;
import dev.runtimememory.SamplerNameTransform;
import dev.runtimememory.ThreadingDetectorPatchGuard;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class NativeClientMixinPlugin implements IMixinConfigPlugin {

    /**
     * Mod ids that may be loaded while the lazy native and vertex buffer mixins stay enabled; any
     * other loaded mod id turns both of them off.
     */
    private static final Set<String> ALLOWED = Set.of(
            "minecraft",
            "forge",
            "runtime_memory",
            "constantum_fps_probe");

    /**
     * Cached outcome of the Unihex digest checks: null until the first full check, then true or
     * false for the rest of the run; guarded by the synchronized fontSourcesSupported.
     */
    private Boolean fontSourcesSupported;

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String target, String mixin) {
        // Optional color mixins are matched first, so their decision never reaches the later name
        // checks. They use runtimememory.scopedColorSamples, which defaults to false, and whether
        // Embeddium or Rubidium is loaded is passed on to ColorMixinPolicy; a null mod list counts
        // as neither loaded.
        if (ColorMixinPolicy.isOptionalColorMixin(mixin)) {
            boolean enabled = Boolean.parseBoolean(System.getProperty("runtimememory.scopedColorSamples", "false"));
            LoadingModList loading = LoadingModList.get();
            boolean embeddium = loading != null && loading.getMods().stream().anyMatch(
                    info -> "embeddium".equals(info.getModId()) || "rubidium".equals(info.getModId()));
            boolean apply = ColorMixinPolicy.shouldApply(mixin, enabled, embeddium);
            if (!apply) {
                System.err.println("[Runtime Memory] skipping optional color mixin " + mixin
                        + "; scopedColorSamples=" + enabled + "; embeddium=" + embeddium);
            }
            return apply;
        }
        if (mixin.endsWith(".OculusLazyBufferMixin")) {
            return OculusOwnerPatchGuard.shouldApply(target, getClass().getClassLoader());
        }
        if (mixin.contains(".UnihexGlyph")) {
            return fontSourcesSupported();
        }
        if (mixin.endsWith(".LazyThreadingDetectorMixin")) {
            return ThreadingDetectorPatchGuard.shouldApply(target, getClass().getClassLoader());
        }
        if (mixin.endsWith(".SamplerNameMixin")) {
            return samplerSourceSupported(target);
        }
        // Every mixin not caught by a check above and not one of the two lazy allocation mixins
        // applies unconditionally.
        if (!mixin.endsWith(".LazyNativeBufferMixin")
                && !mixin.endsWith(".LazyVertexBufferMixin")) {
            return true;
        }
        // Both lazy mixins default to on; setting runtimememory.lazyNativeBuffers or
        // runtimememory.lazyVertexBuffers to anything but true disables the matching one here,
        // before any class bytes are read.
        String flag = mixin.endsWith(".LazyNativeBufferMixin")
                ? "runtimememory.lazyNativeBuffers" : "runtimememory.lazyVertexBuffers";
        if (!Boolean.parseBoolean(System.getProperty(flag, "true"))) {
            return false;
        }
        // Without a loading mod list there is no way to confirm that only allowed mods are
        // present, so the patch is refused.
        LoadingModList loading = LoadingModList.get();
        if (loading == null) {
            return false;
        }
        for (ModInfo mod : loading.getMods()) {
            if (!ALLOWED.contains(mod.getModId())) {
                System.err.println("[Runtime Memory] keeping original native renderer allocation: unreviewed mod "
                        + mod.getModId() + " for " + target);
                return false;
            }
        }
        // Each lazy mixin is pinned to one digest of its target class; target arrives in dotted
        // form and is turned into a resource path, for example
        // com.mojang.blaze3d.vertex.VertexBuffer becomes
        // com/mojang/blaze3d/vertex/VertexBuffer.class, before hashing.
        String expected = mixin.endsWith(".LazyNativeBufferMixin")
                ? "8dbdd47cbe974e9f1c7b68f3662c43233318365122bbffb19ec3dc7a63e29907"
                : "1f64bde145c80c02a54eaed052b096cd769db99340de9fd2b4a724b99ade2856";
        try (InputStream input = getClass().getClassLoader().getResourceAsStream(target.replace('.', '/') + ".class")) {
            // A class file the loader cannot find cannot be verified, so the patch is refused
            // without logging.
            if (input == null) {
                return false;
            }
            String actual = HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(input.readAllBytes()));
            if (!expected.equals(actual)) {
                System.err.println("[Runtime Memory] keeping original native renderer allocation: unknown "
                        + target + " SHA256=" + actual);
                return false;
            }
            System.err.println("[Runtime Memory] enabled lazy native renderer patch for pinned " + target);
            return true;
        } catch (IOException | NoSuchAlgorithmException unsupported) {
            System.err.println("[Runtime Memory] keeping original native renderer allocation: "
                    + unsupported);
            return false;
        }
    }

    /**
     * The property is checked before the cache on every call, so turning
     * runtimememory.compactUnihex off returns false without reading or filling the cache.
     * Otherwise all six Unihex provider classes must hash to their pinned digests; the first
     * mismatch, missing class or read failure stores false, and only a full pass stores true.
     * Map.of gives no iteration order, so which class is reported first on failure can vary
     * between runs.
     */
    private synchronized boolean fontSourcesSupported() {
        if (!Boolean.parseBoolean(System.getProperty("runtimememory.compactUnihex", "true"))) {
            return false;
        }
        if (fontSourcesSupported != null) {
            return fontSourcesSupported;
        }
        Map<String, String> sources = Map.of(
                "net/minecraft/client/gui/font/providers/UnihexProvider",
                "5db007a9b9d8189610bb2056e89121fae5ab436ecc1a6c3c40efe9736145a478",
                "net/minecraft/client/gui/font/providers/UnihexProvider$Glyph",
                "ab3b2c244054961b84981625c7c4c1fac86becda1a0fc607416717a127dd8f79",
                "net/minecraft/client/gui/font/providers/UnihexProvider$Definition",
                "365f0ba66f8feafc2cf9493c242cb9e3ea56e7c2c3febb5962368f0b8c47956e",
                "net/minecraft/client/gui/font/providers/UnihexProvider$ByteContents",
                "21c3d12f4368f935464190de283f1671849ceaba8b555d095d890b83755b7455",
                "net/minecraft/client/gui/font/providers/UnihexProvider$ShortContents",
                "e75853dc87fccb949a0071f48ed4ff871a4a589175f086a9271def483cf6b814",
                "net/minecraft/client/gui/font/providers/UnihexProvider$IntContents",
                "56cf5b83d4e2faf495ff134c934aea71920e6e1729a1aa104542cc0bf14883ba");
        for (Map.Entry<String, String> source : sources.entrySet()) {
            try (InputStream input = getClass().getClassLoader()
                    .getResourceAsStream(source.getKey() + ".class")) {
                // A missing class becomes the word missing, which can never equal a hex digest, so
                // it fails the comparison and is logged like any other mismatch.
                String actual = input == null ? "missing"
                        : HexFormat.of().formatHex(
                                MessageDigest.getInstance("SHA-256").digest(input.readAllBytes()));
                if (!source.getValue().equals(actual)) {
                    System.err.println("[Runtime Memory] keeping original Unihex glyphs: unknown "
                            + source.getKey() + " SHA256=" + actual);
                    return fontSourcesSupported = false;
                }
            } catch (IOException | NoSuchAlgorithmException unsupported) {
                System.err.println("[Runtime Memory] keeping original Unihex glyphs: " + unsupported);
                return fontSourcesSupported = false;
            }
        }
        return fontSourcesSupported = true;
    }

    /**
     * Unlike the Unihex check this result is not cached, so each call rereads and rehashes the
     * class. Only the single class named by SamplerNameTransform.TARGET is accepted, after its
     * internal slash form is converted to the dotted form Mixin passes as target.
     */
    private boolean samplerSourceSupported(String target) {
        if (!Boolean.parseBoolean(System.getProperty("runtimememory.cachedSamplerNames", "true"))) {
            return false;
        }
        if (!SamplerNameTransform.TARGET.replace('/', '.').equals(target)) {
            return false;
        }
        try (InputStream input = getClass().getClassLoader()
                .getResourceAsStream(target.replace('.', '/') + ".class")) {
            if (input == null) {
                System.err.println("[Runtime Memory] keeping original sampler concat: missing source " + target);
                return false;
            }
            String actual = HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(input.readAllBytes()));
            if (!"1f64bde145c80c02a54eaed052b096cd769db99340de9fd2b4a724b99ade2856".equals(actual)) {
                System.err.println("[Runtime Memory] keeping original sampler concat: unknown source SHA256="
                        + actual);
                return false;
            }
            return true;
        } catch (IOException | NoSuchAlgorithmException unsupported) {
            System.err.println("[Runtime Memory] keeping original sampler concat: " + unsupported);
            return false;
        }
    }

    @Override
    public void acceptTargets(Set<String> ours, Set<String> others) {
    }

    /**
     * Returning null adds no mixins beyond those listed in the config.
     */
    @Override
    public List<String> getMixins() {
        return null;
    }

    /**
     * Runs before the mixin is merged into node, so each guard class sees the class before the
     * mixin changes it; each guard is called only for its own mixin.
     */
    @Override
    public void preApply(String target, ClassNode node, String mixin, IMixinInfo info) {
        if (mixin.endsWith(".OculusLazyBufferMixin")) {
            OculusOwnerPatchGuard.prepare(node);
        }
        if (mixin.endsWith(".LazyThreadingDetectorMixin")) {
            ThreadingDetectorPatchGuard.prepare(node);
        }
    }

    @Override
    public void postApply(String target, ClassNode node, String mixin, IMixinInfo info) {
        if (mixin.endsWith(".OculusLazyBufferMixin")) {
            OculusOwnerPatchGuard.postApply(node);
        }
        if (mixin.endsWith(".LazyThreadingDetectorMixin")) {
            ThreadingDetectorPatchGuard.postApply(node);
        }
        // For SamplerNameMixin the class node is further rewritten by SamplerNameTransform after
        // the mixin has applied, and the logged line records whether that rewrite changed anything
        // and why.
        if (!mixin.endsWith(".SamplerNameMixin")) {
            return;
        }
        SamplerNameTransform.Result result = SamplerNameTransform.apply(node);
        System.err.println("[Runtime Memory] sampler name cache "
                + (result.changed() ? "enabled: " : "skipped: ") + result.reason());
    }
}
