/*
 * Redirects, inside the LevelChunkSection constructor that takes a biome Registry, the call that
 * produces the section's IdMap of biome holders, and returns instead what
 * RegistryHolderIdMapCache.canonicalize yields for that registry and the map from m_206115_. Two
 * redirects target the call under two names and share one group, and both hand off to the same
 * helper.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.RegistryHolderIdMapCache;

import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.core.Registry;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = LevelChunkSection.class, remap = false)
public abstract class RegistryHolderIdMapMixin {
    /**
     * require 0 lets this redirect find no match, while the group's min and max of 1 still fail
     * the mixin unless exactly one member of the group applies; allow 1 limits it to a single call
     * site.
     */
    @Redirect(
            method = "<init>(Lnet/minecraft/core/Registry;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/core/Registry;asHolderIdMap()Lnet/minecraft/core/IdMap;"),
            remap = false,
            require = 0,
            allow = 1)
    @Group(name = "runtimeMemory$sectionHolderMap", min = 1, max = 1)
    private IdMap<Holder<Biome>> runtimeMemory$shareHolderAdapterOfficial(Registry<Biome> owner) {
        return runtimeMemory$holderAdapter(owner);
    }

    @Redirect(
            method = "<init>(Lnet/minecraft/core/Registry;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/core/Registry;m_206115_()Lnet/minecraft/core/IdMap;"),
            remap = false,
            require = 0,
            allow = 1)
    @Group(name = "runtimeMemory$sectionHolderMap", min = 1, max = 1)
    private IdMap<Holder<Biome>> runtimeMemory$shareHolderAdapterRuntime(Registry<Biome> owner) {
        return runtimeMemory$holderAdapter(owner);
    }

    @SuppressWarnings("unchecked")
    private IdMap<Holder<Biome>> runtimeMemory$holderAdapter(Registry<Biome> owner) {
        IdMap<Holder<Biome>> original = owner.m_206115_();
        // The cast is unchecked, so a map of another element type would not fail here but only
        // later, where its elements are read as biome holders.
        return (IdMap<Holder<Biome>>) RegistryHolderIdMapCache.canonicalize(owner, original);
    }
}
