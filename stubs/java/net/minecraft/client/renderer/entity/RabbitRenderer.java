// Stand-in for Minecraft's net.minecraft.client.renderer.entity.RabbitRenderer: the rabbit model with the rabbit texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Rabbit;

public class RabbitRenderer extends MobRenderer<Rabbit, HierarchicalModel<Rabbit>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/rabbit/brown.png");

    public RabbitRenderer(EntityRendererProvider.Context context) {
        super(context, new HierarchicalModel<>(context.bakeLayer(ModelLayers.RABBIT)), 0.3F);
    }

    @Override
    public ResourceLocation getTextureLocation(Rabbit entity) {
        // Always brown; Minecraft picks the texture from the rabbit's variant or a Toast name.
        return TEXTURE;
    }
}
