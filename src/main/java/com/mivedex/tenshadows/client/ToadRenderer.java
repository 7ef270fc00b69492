/*
 * Draws toads with the vanilla frog renderer and triples the size of any frog that is a
 * ToadEntity.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.entity.ToadEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.FrogRenderer;
import net.minecraft.world.entity.animal.frog.Frog;

public class ToadRenderer extends FrogRenderer {

    /**
     * Applied after the frog's own scaling, so a toad ends up three times as large on each axis.
     * Plain frogs passed to this renderer keep their size.
     */
    private static final float TOAD_RENDER_SCALE = 3.0f;

    public ToadRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void scale(Frog frog, PoseStack poseStack, float partialTick) {
        super.scale(frog, poseStack, partialTick);
        if (frog instanceof ToadEntity) {
            poseStack.scale(TOAD_RENDER_SCALE, TOAD_RENDER_SCALE, TOAD_RENDER_SCALE);
        }
    }
}
