/*
 * Renders the dog entity with DivineDogModel built on the baked vanilla wolf layer. The texture,
 * the uniform scale and the shadow size all come from the entity's variant on each frame.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DivineDogRenderer extends MobRenderer<DivineDogEntity, DivineDogModel<DivineDogEntity>> {

    public DivineDogRenderer(EntityRendererProvider.Context context) {
        super(context, new DivineDogModel<>(context.bakeLayer(ModelLayers.WOLF)), 0.55F);
    }

    @Override
    public ResourceLocation getTextureLocation(DivineDogEntity entity) {
        return entity.getDogVariant().getTexture();
    }

    @Override
    protected void scale(DivineDogEntity entity, PoseStack poseStack, float partialTickTime) {
        float scale = entity.getDogVariant().getScale();
        poseStack.scale(scale, scale, scale);
        // The shadow is set on every call because one renderer draws all dogs. It has to be reset
        // to 0.55 for ordinary variants after drawing a larger totality dog.
        this.shadowRadius = entity.getDogVariant().isTotality() ? 0.85F : 0.55F;
    }
}
