// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack: a stack of transforms that renderers push, move, scale and rotate.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(last().pose)));
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("PoseStack popped more often than pushed");
        }
        poses.removeLast();
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose.rotate(rotation);
    }

    public Pose last() {
        return poses.getLast();
    }

    /**
     * This Pose holds only the position matrix, unlike Minecraft's PoseStack.Pose, which also
     * keeps a normal matrix that scale and mulPose update.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
