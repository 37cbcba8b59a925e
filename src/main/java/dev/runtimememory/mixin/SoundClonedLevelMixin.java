/*
 * Lets SoundPhysics' cloned client level hand out the ChunkPos objects already used as keys in its
 * clonedLevelChunks snapshot instead of allocating one per lookup. When the soundChunkIndex
 * property is set, the constructor's return builds a SoundChunkIndex from packed coordinates to
 * those keys and publishes it through a volatile field, which the redirected ChunkPos
 * constructions then read. The snapshot can also be passed to SoundSnapshotAudit.verifyOnce at
 * construction.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.SoundChunkIndex;
import dev.runtimememory.SoundSnapshotAudit;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.HashMap;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Opt-in snapshot index for SoundPhysics that reuses the snapshot's ChunkPos keys. */
@Pseudo
@Mixin(targets = "com.sonicether.soundphysics.world.ClonedClientLevel", remap = false)
public abstract class SoundClonedLevelMixin {
    /**
     * Read once at class load, so changing the property later has no effect; any value other than
     * true, ignoring case, leaves every redirect building fresh keys.
     */
    @Unique private static final boolean runtimeMemory$indexSoundChunks =
            Boolean.parseBoolean(System.getProperty("runtimememory.soundChunkIndex", "false"));

    @Shadow @Final private HashMap<ChunkPos, ChunkAccess> clonedLevelChunks;
    @Unique private volatile SoundChunkIndex<ChunkPos> runtimeMemory$soundKeys;

    @Inject(method = "<init>", at = @At("RETURN"), remap = false, require = 1, allow = 1)
    private void runtimeMemory$indexSnapshot(CallbackInfo callback) {
        if (runtimeMemory$indexSoundChunks) {
            // Sized to the snapshot so filling it does not rehash; this runs at constructor
            // return, after clonedLevelChunks has been assigned.
            Long2ObjectOpenHashMap<ChunkPos> keys = new Long2ObjectOpenHashMap<>(clonedLevelChunks.size());
            for (ChunkPos pos : clonedLevelChunks.keySet()) {
                keys.put(SoundChunkIndex.pack(pos.f_45578_, pos.f_45579_), pos);
            }
            runtimeMemory$soundKeys = new SoundChunkIndex<>(keys);
        }
        // Opt-in snapshot audit (property runtimememory.auditSound).
        if (Boolean.getBoolean("runtimememory.auditSound")) {
            SoundSnapshotAudit.verifyOnce((BlockGetter) this, clonedLevelChunks);
        }
    }

    /**
     * require and allow of 4 demand exactly four ChunkPos constructions across the listed method
     * names, or the mixin fails.
     */
    @Redirect(
        method = {"getChunk", "getBlockState", "m_8055_", "getFluidState", "m_6425_", "getBlockEntity", "m_7702_"},
        at = @At(value = "NEW", target = "net/minecraft/world/level/ChunkPos", remap = false),
        remap = false, require = 4, allow = 4
    )
    private ChunkPos runtimeMemory$reuseSnapshotKey(int x, int z) {
        if (!runtimeMemory$indexSoundChunks) {
            return new ChunkPos(x, z);
        }
        // Falls back to a fresh key when the index is not built or the chunk is absent.
        SoundChunkIndex<ChunkPos> keys = runtimeMemory$soundKeys;
        ChunkPos existing = keys == null ? null : keys.get(x, z);
        return existing != null ? existing : new ChunkPos(x, z);
    }
}
