// Stand-in for Minecraft's net.minecraft.client.renderer.entity.HoglinRenderer: the hoglin model with the hoglin texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.hoglin.Hoglin;

public class HoglinRenderer extends MobRenderer<Hoglin, HierarchicalModel<Hoglin>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/hoglin/hoglin.png");

    public HoglinRenderer(EntityRendererProvider.Context context) {
        super(context, new HierarchicalModel<>(context.bakeLayer(ModelLayers.HOGLIN)), 0.7F);
    }

    @Override
    public ResourceLocation getTextureLocation(Hoglin entity) {
        return TEXTURE;
    }
}
