/*
 * Draws the restoration horse on the vanilla horse model baked from the standard horse layer,
 * using one fixed texture for every entity.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.AbstractHorseRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class RestorationHorseRenderer extends AbstractHorseRenderer<RestorationHorseEntity, HorseModel<RestorationHorseEntity>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("tenshadows", "textures/entity/restoration_horse/restoration_horse.png");

    public RestorationHorseRenderer(EntityRendererProvider.Context context) {
        // 1.1F is passed as the parent's size factor, so the model is drawn 10% larger. The
        // texture must match the horse model's UV layout because that model is reused.
        super(context, new HorseModel<>(context.bakeLayer(ModelLayers.HORSE)), 1.1F);
    }

    @Override
    public ResourceLocation getTextureLocation(RestorationHorseEntity entity) {
        return TEXTURE;
    }
}
