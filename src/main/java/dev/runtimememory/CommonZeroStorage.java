/*
 * Hands out ZeroBitStorage instances, sharing one each for sizes 64 and 4096 and making new ones
 * for other sizes. The flag is on only when the runtimememory.sharedZeroStorage property parses as
 * true, which it does by default.
 */
package dev.runtimememory;

import net.minecraft.util.ZeroBitStorage;

/** Shares always-zero storages for the common biome and block sizes. */
public final class CommonZeroStorage {
    public static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("runtimememory.sharedZeroStorage", "true"));

    private CommonZeroStorage() {}

    public static ZeroBitStorage forSize(int size) {
        if (!ENABLED) return new ZeroBitStorage(size);
        return switch (size) {
            case 64 -> Holder.BIOMES;
            case 4096 -> Holder.BLOCKS;
            default -> new ZeroBitStorage(size);
        };
    }

    /**
     * The two shared storages are created once, by class initialization on the first call that
     * needs Holder.
     */
    private static final class Holder {
        private static final ZeroBitStorage BIOMES = new ZeroBitStorage(64);
        private static final ZeroBitStorage BLOCKS = new ZeroBitStorage(4096);
    }
}
