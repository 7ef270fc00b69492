// Stand-in for Minecraft's net.minecraft.client.renderer.entity.WardenRenderer: the warden model with the warden texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.warden.Warden;

public class WardenRenderer extends MobRenderer<Warden, HierarchicalModel<Warden>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/warden/warden.png");

    /**
     * Draws no glowing layers, which Minecraft's warden renderer adds.
     */
    public WardenRenderer(EntityRendererProvider.Context context) {
        super(context, new HierarchicalModel<>(context.bakeLayer(ModelLayers.WARDEN)), 0.9F);
    }

    @Override
    public ResourceLocation getTextureLocation(Warden entity) {
        return TEXTURE;
    }
}
