// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Abilities, written from the runtime_memory mod's calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_; // invulnerable
    public boolean f_35935_; // flying
    public boolean f_35936_; // mayfly
}
