// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera: the eye position the fog colour is sampled at.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);

    /** Places the camera at the entity's eyes (1.62 blocks above its feet). */
    public void setup(Entity entity) {
        // The height is fixed at 1.62 here, while Minecraft uses the entity's own eye height.
        position = new Vec3(entity.m_20185_(), entity.m_20186_() + 1.62, entity.m_20189_());
    }

    public Vec3 m_90583_() {
        return position;
    }
}
