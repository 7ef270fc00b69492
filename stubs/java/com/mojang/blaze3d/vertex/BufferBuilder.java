// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder: collects the vertices of one batch so the frame can be printed.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private int vertices;
    private double sumX;
    private double sumY;
    private double sumZ;
    private int maxAlpha;
    private float scale = 1.0F;

    /**
     * Only counts and sums positions; Minecraft's builder stores each vertex in its buffer.
     */
    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        sumX += x;
        sumY += y;
        sumZ += z;
        return this;
    }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        scale = pose.getScale(new Vector3f()).x;
        return VertexConsumer.super.addVertex(pose, x, y, z);
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        maxAlpha = Math.max(maxAlpha, alpha);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer setLight(int packedLight) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    public boolean isEmpty() {
        return vertices == 0;
    }

    /** One line: quads, the pose scale of the last vertex, the centre (camera-relative) and the highest alpha. */
    public String describe() {
        return String.format("quads %d scale %.2f at %.2f %.2f %.2f alpha %d",
                vertices / 4, scale, sumX / vertices, sumY / vertices, sumZ / vertices, maxAlpha);
    }
}
