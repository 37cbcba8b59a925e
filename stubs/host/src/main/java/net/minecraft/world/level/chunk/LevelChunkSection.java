// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunkSection, written from the runtime_memory mod's
// calls (CoreMetadataAudit, WorldgenDigestProbe, the constructor RegistryHolderIdMapMixin redirects).
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16^3 block states and 4^3 biomes. */
public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;

    /** An all-air section whose biome container numbers the registry's holders (plains everywhere). */
    public LevelChunkSection(Registry<Biome> registry) {
        this.states = new PalettedContainer<>(Block.f_49791_, Blocks.f_50016_.m_49966_(), PalettedContainer.Strategy.f_188137_);
        this.biomes = new PalettedContainer<>(registry.m_206115_(), registry.m_246971_(Biomes.f_48202_),
                PalettedContainer.Strategy.f_188138_);
    }

    /** getBlockState */
    public BlockState m_62982_(int x, int y, int z) {
        return states.m_63087_(x, y, z);
    }

    /** setBlockState: returns the previous state. */
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        // Unlike the game's section, this keeps no count of non-empty or ticking blocks, so
        // setting a state changes only the stored value.
        return states.getAndSet(x, y, z, state);
    }

    /** getBiomes */
    public PalettedContainerRO<Holder<Biome>> m_187996_() {
        return biomes;
    }

    /** Writes the block states, then the biomes. */
    public void write(FriendlyByteBuf buffer) {
        // The game's section writes its non-empty block count as a short before the states; here
        // the stream starts straight with the block states, and read expects no count either.
        states.m_63135_(buffer);
        biomes.m_63135_(buffer);
    }

    /** Reads what write wrote into this section. */
    public void read(FriendlyByteBuf buffer) {
        states.m_63118_(buffer);
        biomes.m_63118_(buffer);
    }

    /** Sets the biome of one 4^3 cell (quart coordinates 0..3). */
    public void setBiome(int quartX, int quartY, int quartZ, Holder<Biome> biome) {
        biomes.m_156470_(quartX, quartY, quartZ, biome);
    }
}
