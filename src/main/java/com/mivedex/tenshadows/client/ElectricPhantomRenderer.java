/*
 * Draws the electric phantom with the vanilla phantom model and layer, always using one fixed
 * texture, at twice normal size in every direction.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PhantomModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class ElectricPhantomRenderer extends MobRenderer<ElectricPhantomEntity, PhantomModel<ElectricPhantomEntity>> {
    /**
     * Resolves to the texture under the tenshadows namespace; the same texture is used for every
     * instance.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("tenshadows", "textures/entity/electric_phantom/electric_phantom.png");

    public ElectricPhantomRenderer(EntityRendererProvider.Context context) {
        // The model comes from the baked vanilla phantom layer, and 0.75 is the renderer's shadow
        // radius.
        super(context, new PhantomModel<>(context.bakeLayer(ModelLayers.PHANTOM)), 0.75F);
    }

    @Override
    public ResourceLocation getTextureLocation(ElectricPhantomEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(ElectricPhantomEntity entity, PoseStack poseStack, float partialTickTime) {
        // Scales width, height and depth uniformly about the model origin before the model is
        // drawn.
        poseStack.scale(2.0F, 2.0F, 2.0F);
    }
}
