// Stand-in for Minecraft's net.minecraft.client.model.HierarchicalModel: a model drawn from one root part; the head follows the look, legs swing with the walk.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class HierarchicalModel<T extends Entity> extends EntityModel<T> {
    private static final String[] LEGS = {"right_hind_leg", "left_hind_leg", "right_front_leg", "left_front_leg",
            "right_leg", "left_leg", "right_arm", "left_arm"};
    private final ModelPart root;

    public HierarchicalModel(ModelPart root) {
        this.root = root;
    }

    /**
     * Minecraft's HierarchicalModel is abstract and each subclass poses its own parts; here every
     * subclass shares this one generic pose.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        ModelPart head = root.find("head");
        if (head != null) {
            head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
            head.xRot = headPitch * ((float) Math.PI / 180.0F);
        }
        for (int i = 0; i < LEGS.length; i++) {
            ModelPart leg = root.find(LEGS[i]);
            if (leg != null) {
                // Neighbouring legs swing in opposite phase.
                float phase = (i % 2 == 0) == (i % 4 < 2) ? 0.0F : (float) Math.PI;
                leg.xRot = (float) Math.cos(limbSwing * 0.6662F + phase) * 1.4F * limbSwingAmount;
            }
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            int color) {
        root.render(poseStack, consumer, packedLight, packedOverlay, color);
    }
}
