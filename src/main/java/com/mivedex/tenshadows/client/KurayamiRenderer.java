/*
 * Draws the Kurayami with the vanilla warden renderer at twice the warden's usual size.
 */
package com.mivedex.tenshadows.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WardenRenderer;
import net.minecraft.world.entity.monster.warden.Warden;

public class KurayamiRenderer extends WardenRenderer {
    public KurayamiRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void scale(Warden warden, PoseStack poseStack, float partialTick) {
        // Doubles the pose before the warden renderer applies its own scaling, so the two scalings
        // combine.
        poseStack.scale(2.0F, 2.0F, 2.0F);
        super.scale(warden, poseStack, partialTick);
    }
}
