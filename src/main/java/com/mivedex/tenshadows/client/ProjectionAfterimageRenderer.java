/*
 * Leaves a fading, glowing trail of copies behind players. capture records a player's position and
 * pose. After each player render, every stored snapshot for that player is drawn as a tinted,
 * fully lit copy of the player model plus an outline pass. Snapshots are kept per player UUID,
 * oldest first, and grow more transparent with age until they are dropped. A snapshot's age goes
 * up once each time that player is rendered.
 */
package com.mivedex.tenshadows.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tenshadows", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ProjectionAfterimageRenderer {
    /**
     * Number of renders a snapshot survives.
     */
    private static final int LIFE_TICKS = 22;
    private static final int MAX_AFTERIMAGES_PER_PLAYER = 14;

    /**
     * Shared by capture and the render handler. A player's entry is removed once its list empties.
     */
    private static final Map<UUID, List<Afterimage>> AFTERIMAGES = new HashMap<>();

    public static void capture(int entityId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;

        Entity entity = minecraft.level.getEntity(entityId);
        if (!(entity instanceof AbstractClientPlayer player)) return;
        // Invisible players leave no trail.
        if (player.isInvisible()) return;

        List<Afterimage> afterimages = AFTERIMAGES.computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>());

        // Skips a capture within about 0.09 blocks of the last snapshot, since the squared
        // threshold is 0.008. A move of 0.05 on each axis gives 0.0075, which is too close, so no
        // copy is stacked on the previous one.
        if (!afterimages.isEmpty()) {
            Afterimage last = afterimages.get(afterimages.size() - 1);
            double dx = last.x - player.getX();
            double dy = last.y - player.getY();
            double dz = last.z - player.getZ();
            if (dx * dx + dy * dy + dz * dz < 0.0080D) return;
        }

        afterimages.add(new Afterimage(
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot(),
                player.yBodyRot,
                player.yHeadRot,
                player.walkAnimation.position(1.0F),
                player.walkAnimation.speed(1.0F),
                player.tickCount
        ));

        // Drops the oldest snapshots first, keeping the newest 14.
        while (afterimages.size() > MAX_AFTERIMAGES_PER_PLAYER) {
            afterimages.remove(0);
        }
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Post event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) return;

        List<Afterimage> afterimages = AFTERIMAGES.get(player.getUUID());
        if (afterimages == null || afterimages.isEmpty()) return;

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameRenderer == null) return;

        // The pose stack already stands at the player's drawn position.
        Vec3 playerPos = player.getPosition(event.getPartialTick());
        PoseStack poseStack = event.getPoseStack();

        Iterator<Afterimage> iterator = afterimages.iterator();
        while (iterator.hasNext()) {
            Afterimage afterimage = iterator.next();
            // Aging happens here, so snapshots for a player who is not being rendered never
            // expire.
            afterimage.age++;

            if (afterimage.age >= LIFE_TICKS) {
                iterator.remove();
                continue;
            }

            float progress = afterimage.age / (float) LIFE_TICKS;
            float alpha = 1.0F - progress;
            // Opacity falls from 170 toward 0 and is clamped to 35 to 170. At age 11 the progress
            // is 0.5 and the opacity 85. At age 21 the raw value is 7, which is raised to 35.
            int finalAlpha = Math.max(35, Math.min(170, (int)(alpha * 170.0F)));

            // White-blue projection tint.
            int color = (finalAlpha << 24) | 0x8AEFFF;

            // Push and pop keep each snapshot's transforms from leaking into the next one or into
            // the rest of the frame.
            poseStack.pushPose();
            // Moves from the player's drawn position to the stored world position, so the copy
            // stays where it was captured.
            poseStack.translate(
                    afterimage.x - playerPos.x,
                    afterimage.y - playerPos.y,
                    afterimage.z - playerPos.z
            );

            // Drawn at 1.8 times normal size with the usual player flip and offset, at the stored
            // world position relative to the player.
            poseStack.scale(1.80F, 1.80F, 1.80F);
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - afterimage.bodyYaw));
            poseStack.scale(-1.0F, -1.0F, 1.0F);
            poseStack.translate(0.0F, -1.501F, 0.0F);

            // Reposes the renderer's shared player model. This is done in the Post event, after
            // the live player has already been drawn.
            PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();

            // Uses the stored walk state and tick count so the limbs show the captured pose. The
            // head yaw is passed relative to the body yaw.
            model.prepareMobModel(player, afterimage.walkPos, afterimage.walkSpeed, event.getPartialTick());
            model.setupAnim(
                    player,
                    afterimage.walkPos,
                    afterimage.walkSpeed,
                    afterimage.tickCount + event.getPartialTick(),
                    afterimage.headYaw - afterimage.bodyYaw,
                    afterimage.xRot
            );

            // Translucent emissive rendering with full-bright light keeps the copy glowing
            // regardless of world light, and the alpha in color makes it fade.
            VertexConsumer texturedConsumer = event.getMultiBufferSource()
                    .getBuffer(RenderType.entityTranslucentEmissive(player.getSkin().texture()));

            model.renderToBuffer(
                    poseStack,
                    texturedConsumer,
                    LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY,
                    color
            );

            // A second pass draws the same pose into the outline buffer with a fixed opaque color.
            VertexConsumer outlineConsumer =
                    event.getMultiBufferSource().getBuffer(RenderType.outline(player.getSkin().texture()));

            model.renderToBuffer(
                    poseStack,
                    outlineConsumer,
                    LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY,
                    0xFF66E7FF
            );

            poseStack.popPose();
        }

        // Drops the player's map entry once every snapshot has expired.
        if (afterimages.isEmpty()) {
            AFTERIMAGES.remove(player.getUUID());
        }
    }

    /**
     * One captured pose. Everything is fixed at capture time except age.
     */
    private static class Afterimage {
        final double x;
        final double y;
        final double z;
        final float yRot;
        final float xRot;
        final float bodyYaw;
        final float headYaw;
        final float walkPos;
        final float walkSpeed;
        final int tickCount;
        int age;

        Afterimage(
                double x,
                double y,
                double z,
                float yRot,
                float xRot,
                float bodyYaw,
                float headYaw,
                float walkPos,
                float walkSpeed,
                int tickCount
        ) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yRot = yRot;
            this.xRot = xRot;
            this.bodyYaw = bodyYaw;
            this.headYaw = headYaw;
            this.walkPos = walkPos;
            this.walkSpeed = walkSpeed;
            this.tickCount = tickCount;
        }
    }
}
