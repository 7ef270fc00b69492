/*
 * Draws rabbits with the vanilla rabbit renderer but gives every rabbit it draws one fixed
 * shadow-rabbit texture, whatever its variant.
 */
package com.mivedex.tenshadows.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RabbitRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Rabbit;

public class RabbitEscapeRenderer extends RabbitRenderer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath(
                    "tenshadows",
                    "textures/entity/rabbit_escape/shadow_rabbit.png"
            );

    public RabbitEscapeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns the same texture for every rabbit, ignoring the variant choice the vanilla renderer
     * would make.
     */
    @Override
    public ResourceLocation getTextureLocation(Rabbit entity) {
        return TEXTURE;
    }
}
