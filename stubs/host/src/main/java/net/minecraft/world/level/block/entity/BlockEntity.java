// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity, written from the runtime_memory mod's calls.
package net.minecraft.world.level.block.entity;

/** Extra data kept at a block position (none exist in the stand-in world). */
public class BlockEntity {
}
