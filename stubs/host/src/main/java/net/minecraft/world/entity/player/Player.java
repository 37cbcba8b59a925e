// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player, written from the runtime_memory mod's calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    private final Abilities abilities = new Abilities();

    protected Player(UUID uuid) {
        super(uuid);
    }

    public Abilities m_150110_() {
        return abilities;
    }
}
