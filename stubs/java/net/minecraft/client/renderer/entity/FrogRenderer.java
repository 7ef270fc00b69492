// Stand-in for Minecraft's net.minecraft.client.renderer.entity.FrogRenderer: the frog model with the frog texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.frog.Frog;

public class FrogRenderer extends MobRenderer<Frog, HierarchicalModel<Frog>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/frog/temperate_frog.png");

    public FrogRenderer(EntityRendererProvider.Context context) {
        super(context, new HierarchicalModel<>(context.bakeLayer(ModelLayers.FROG)), 0.3F);
    }

    @Override
    public ResourceLocation getTextureLocation(Frog entity) {
        // Always the temperate texture; Minecraft picks the texture from the frog's variant.
        return TEXTURE;
    }
}
