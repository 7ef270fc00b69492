// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: a posable part (one box) with named children.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class ModelPart {
    /**
     * Every box here is the same cube, four pixels on a side and centred on the pivot (±1 × 2/16
     * block), with each face mapped across the whole texture. Minecraft's parts hold their own
     * cubes, sized and UV-mapped in texture pixels.
     */
    private static final float HALF = 2.0F / 16.0F;
    private static final float[][] FACES = {
            {-1, -1, -1, 1, -1, -1, 1, 1, -1, -1, 1, -1, 0, 0, -1},
            {-1, -1, 1, -1, 1, 1, 1, 1, 1, 1, -1, 1, 0, 0, 1},
            {-1, -1, -1, -1, 1, -1, -1, 1, 1, -1, -1, 1, -1, 0, 0},
            {1, -1, -1, 1, -1, 1, 1, 1, 1, 1, 1, -1, 1, 0, 0},
            {-1, -1, -1, -1, -1, 1, 1, -1, 1, 1, -1, -1, 0, -1, 0},
            {-1, 1, -1, 1, 1, -1, 1, 1, 1, -1, 1, 1, 0, 1, 0}};

    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final boolean hasBox;
    private final Map<String, ModelPart> children;

    public ModelPart(boolean hasBox, float x, float y, float z, Map<String, ModelPart> children) {
        this.hasBox = hasBox;
        this.x = x;
        this.y = y;
        this.z = z;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** The first part of that name anywhere below this one, or null. */
    public ModelPart find(String name) {
        for (Map.Entry<String, ModelPart> e : children.entrySet()) {
            ModelPart found = e.getKey().equals(name) ? e.getValue() : e.getValue().find(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws this part's box (six quads) and its children, moved to the pivot and turned by the rotations. */
    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        if (!visible) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (hasBox) {
            Matrix4f pose = poseStack.last().pose();
            for (float[] f : FACES) {
                for (int v = 0; v < 4; v++) {
                    consumer.addVertex(pose, f[v * 3] * HALF, f[v * 3 + 1] * HALF, f[v * 3 + 2] * HALF)
                            .setColor(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                            .setUv(v == 1 || v == 2 ? 1.0F : 0.0F, v >= 2 ? 1.0F : 0.0F)
                            .setOverlay(packedOverlay)
                            .setLight(packedLight)
                            .setNormal(f[12], f[13], f[14]);
                }
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, consumer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }
}
