/*
 * Builds a PoseStack and checks by reference and by value that each m_85836_ yields a new Pose
 * with its own pose and normal matrices, that later changes on either side never reach the other,
 * and that m_85849_ returns exactly the earlier Pose objects. Any failed check throws
 * IllegalStateException; on success it logs, and m_85851_ must end true so the stack is left as it
 * started.
 */
package dev.runtimememory;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Checks that PoseStack push and pop keep pose and normal matrices independent. */
public final class JeiPoseContractAudit {
    private JeiPoseContractAudit() {
    }

    public static void verify() {
        PoseStack stack = new PoseStack();
        PoseStack.Pose parent = stack.m_85850_();
        Matrix4f parentPose = parent.m_252922_();
        Matrix3f parentNormal = parent.m_252943_();
        // Distinct values make copies detectable: the pose gets m30 = 3 and the normal gets m00 =
        // 2.
        parentPose.translation(3.0F, 4.0F, 5.0F);
        parentNormal.scaling(2.0F, 3.0F, 4.0F);

        stack.m_85836_();
        PoseStack.Pose first = stack.m_85850_();
        require(first != parent, "push reuses its parent Pose");
        require(first.m_252922_() != parentPose, "push shares its parent's pose matrix");
        require(first.m_252943_() != parentNormal, "push shares its parent's normal matrix");
        require(first.m_252922_().equals(parentPose), "push changes pose values");
        require(first.m_252943_().equals(parentNormal), "push changes normal values");

        // The parent's m30 becomes 14 and its normal m00 becomes 14, while the child must still
        // read 3 and 2.
        parentPose.translate(11.0F, 0.0F, 0.0F);
        parentNormal.scale(7.0F);
        require(first.m_252922_().m30() == 3.0F, "a retained parent pose changes the child");
        require(first.m_252943_().m00() == 2.0F, "a retained parent normal changes the child");

        // first is changed through the stack before its matrices are saved, so the expected copies
        // hold these modified values.
        stack.m_252880_(8.0F, 8.0F, 150.0F);
        stack.m_252931_(new Matrix4f().scaling(1.0F, -1.0F, 1.0F));
        stack.m_85841_(16.0F, 16.0F, 16.0F);

        Matrix4f savedPose = first.m_252922_();
        Matrix3f savedNormal = first.m_252943_();
        // JOML copy constructors take value snapshots, so later equals checks detect any in-place
        // change to savedPose or savedNormal.
        Matrix4f expectedPose = new Matrix4f(savedPose);
        Matrix3f expectedNormal = new Matrix3f(savedNormal);
        stack.m_85836_();
        PoseStack.Pose nested = stack.m_85850_();
        require(nested.m_252922_() != savedPose, "nested render shares its caller's pose");
        require(nested.m_252943_() != savedNormal, "nested render shares its caller's normal");
        // Only the nested Pose should change here; the caller's saved matrices must still equal
        // their copies.
        stack.m_252880_(-2.0F, 7.0F, 9.0F);
        stack.m_85841_(-1.0F, 2.0F, 3.0F);
        require(savedPose.equals(expectedPose), "nested render changes a saved caller pose");
        require(savedNormal.equals(expectedNormal), "nested render changes a saved caller normal");
        stack.m_85849_();
        require(stack.m_85850_() == first, "nested pop does not restore the caller Pose");

        stack.m_85849_();
        require(stack.m_85850_() == parent, "outer pop does not restore the original Pose");
        // After returning to parent, a new m_85836_ must not recycle first or its matrices while
        // references to them are still held.
        stack.m_85836_();
        PoseStack.Pose sibling = stack.m_85850_();
        require(sibling != first, "the next item reuses a retained Pose");
        require(sibling.m_252922_() != savedPose, "the next item reuses a retained pose matrix");
        require(sibling.m_252943_() != savedNormal, "the next item reuses a retained normal matrix");
        stack.m_252880_(99.0F, 22.0F, -5.0F);
        stack.m_85841_(3.0F, 5.0F, -7.0F);
        require(savedPose.equals(expectedPose), "the next item changes a saved pose matrix");
        require(savedNormal.equals(expectedNormal), "the next item changes a saved normal matrix");
        // first must keep returning the same matrix objects that were saved earlier.
        require(first.m_252922_() == savedPose, "pose() stops returning the same mutable matrix");
        require(first.m_252943_() == savedNormal, "normal() stops returning the same mutable matrix");

        stack.m_85849_();
        require(stack.m_85851_(), "audit leaves additional stack frames");
        LogUtils.getLogger().info("Runtime Memory JEI PoseStack contract audit: 21 checks passed; "
                + "independent parent, child, nested and retained sibling matrices");
    }

    private static void require(boolean condition, String problem) {
        if (!condition) {
            throw new IllegalStateException("JEI PoseStack contract audit: " + problem);
        }
    }
}
