/*
 * Recognises three color mixin class names, given with or without the dev.runtimememory.mixin.
 * prefix, and decides whether each applies from an enabled flag and the embeddiumPresent flag.
 */
package dev.runtimememory;

/** Decides whether the optional color mixins are applied. */
public final class ColorMixinPolicy {
    public static final String FLAG = "runtimememory.scopedColorSamples";
    private static final String PACKAGE = "dev.runtimememory.mixin.";

    private ColorMixinPolicy() {}

    public static boolean isOptionalColorMixin(String mixin) {
        return name(mixin) != null;
    }

    public static boolean shouldApply(String mixin, boolean enabled, boolean embeddiumPresent) {
        String name = name(mixin);
        if (!enabled || name == null) return false;
        // With embeddiumPresent set, only OverworldFogColorMixin still applies; otherwise all
        // three do.
        return !embeddiumPresent || name.equals("OverworldFogColorMixin");
    }

    private static String name(String mixin) {
        if (mixin == null) return null;
        // After the prefix is stripped, only exact, case-sensitive names match, and anything else
        // maps to null.
        String name = mixin.startsWith(PACKAGE) ? mixin.substring(PACKAGE.length()) : mixin;
        return switch (name) {
            case "SkyColorMixin", "FogColorScopeMixin", "OverworldFogColorMixin" -> name;
            default -> null;
        };
    }
}
