// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayers: the model layers the renderers bake.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Only nine of Minecraft's many model layers exist here.
 */
public class ModelLayers {
    public static final ModelLayerLocation WOLF = main("wolf");
    public static final ModelLayerLocation HORSE = main("horse");
    public static final ModelLayerLocation PHANTOM = main("phantom");
    public static final ModelLayerLocation RABBIT = main("rabbit");
    public static final ModelLayerLocation FROG = main("frog");
    public static final ModelLayerLocation HOGLIN = main("hoglin");
    public static final ModelLayerLocation WARDEN = main("warden");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");

    private static ModelLayerLocation main(String model) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), "main");
    }
}
