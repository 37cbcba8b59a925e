// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.PoseStack, written from the runtime_memory mod's calls
// (PoseReuseAudit, JeiPoseContractAudit): a stack of pose and normal matrices; push copies the top frame.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poseStack = new ArrayDeque<>();

    public PoseStack() {
        poseStack.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_252880_(float x, float y, float z) {
        poseStack.getLast().pose.translate(x, y, z);
    }

    /** Scales the pose; the normal matrix gets the inverse scale, so normals stay perpendicular. */
    public void m_85841_(float x, float y, float z) {
        Pose pose = poseStack.getLast();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) pose.normal.scale(-1.0F);
        } else {
            // Plain inverse scale; Minecraft also multiplies it by the inverse cube root of
            // 1/(xyz), so scale (1, 1, 8) gives (1, 1, 0.125) here and (2, 2, 0.25) there.
            pose.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public void m_252931_(Matrix4f matrix) {
        poseStack.getLast().pose.mul(matrix);
    }

    public void m_85836_() {
        Pose last = poseStack.getLast();
        poseStack.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void m_85849_() {
        poseStack.removeLast();
    }

    public Pose m_85850_() {
        return poseStack.getLast();
    }

    public boolean m_85851_() {
        return poseStack.size() == 1;
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
