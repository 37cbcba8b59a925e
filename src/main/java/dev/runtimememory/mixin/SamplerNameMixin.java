/*
 * Applies to VertexBuffer at priority 50 and declares no members.
 */
package dev.runtimememory.mixin;

import com.mojang.blaze3d.vertex.VertexBuffer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = VertexBuffer.class, remap = false, priority = 50)
public abstract class SamplerNameMixin {
}
