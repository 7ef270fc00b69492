/*
 * Draws a raging hoglin with the vanilla hoglin renderer and model, but swaps in a fixed texture
 * and enlarges RagingHoglinEntity instances by a further factor of 1.5 after the parent's own
 * scaling.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.entity.RagingHoglinEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HoglinRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.hoglin.Hoglin;

public class RagingHoglinRenderer extends HoglinRenderer {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("tenshadows", "textures/entity/raging_hoglin/raging_hoglin.png");

    public RagingHoglinRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void scale(Hoglin entity, PoseStack poseStack, float partialTick) {
        // Super runs first, so the 1.5 factor multiplies the parent's scale instead of replacing
        // it.
        super.scale(entity, poseStack, partialTick);
        if (entity instanceof RagingHoglinEntity) {
            poseStack.scale(1.5f, 1.5f, 1.5f);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(Hoglin entity) {
        return TEXTURE;
    }
}
