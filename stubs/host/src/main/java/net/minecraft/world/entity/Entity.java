// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity, written from the runtime_memory mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = new Vec3(0.0, 0.0, 0.0);
    private float xRot;

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** setYRot: the stand-in camera always faces yaw 0, so the value is not kept. */
    public void m_146922_(float yRot) {
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float xRot() {
        return xRot;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** One tick of movement: position advances by the motion vector. */
    public void tick() {
        // Minecraft's Entity.tick only runs baseTick and leaves movement to move(); this stub adds
        // the motion vector to the position on every tick.
        if (deltaMovement.f_82479_ != 0.0 || deltaMovement.f_82480_ != 0.0 || deltaMovement.f_82481_ != 0.0) {
            m_6034_(x + deltaMovement.f_82479_, y + deltaMovement.f_82480_, z + deltaMovement.f_82481_);
        }
    }
}
