/*
 * Runs the client side of the mod's powers on the Forge event bus: each client tick it turns key
 * presses and held keys into command packets for the server, and each frame it draws the powers
 * HUD, the soul hearts, the student ID card and a world-space eyes billboard over the
 * paralysing-gaze target. The tick handler is the only writer of the shared static state: the
 * hold-sent flags, the gaze charge, fade and target id, the HUD page toggles, and the local
 * cooldown end times. The render methods only read that state, except that the billboard renderer
 * also counts the fade down when its target is lost. Each key is read through a priority chain
 * over the learned techniques from ClientTenShadowsState, with the selected shikigami used as the
 * fallback. Hold-style inputs send one start packet and one matching end packet per hold by
 * tracking what was last sent. Local cooldowns are stored as level game-time end ticks and only
 * feed the HUD timers.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.DivineDogVariant;
import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.entity.RabbitEscapeEntity;
import com.mivedex.tenshadows.common.entity.RagingHoglinEntity;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.entity.ToadEntity;
import com.mivedex.tenshadows.common.network.CycleShikigamiSelectionC2SPacket;
import com.mivedex.tenshadows.common.network.ModNetwork;
import com.mivedex.tenshadows.common.network.PhantomCommandC2SPacket;
import com.mivedex.tenshadows.common.network.ProjectionKeyPressC2SPacket;
import com.mivedex.tenshadows.common.network.RabbitEscapeHoldC2SPacket;
import com.mivedex.tenshadows.common.network.SummonDogsC2SPacket;
import com.mivedex.tenshadows.common.registry.ModItems;
import com.mivedex.tenshadows.common.util.ShikigamiType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "tenshadows", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientForgeEvents {

    private static final float HUD_SCALE = 0.80f;
    private static final ResourceLocation SOUL_HEART_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("tenshadows", "textures/gui/soul_heart.png");
    private static final ResourceLocation PARALYSING_GAZE_EYES_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("tenshadows", "textures/gui/paralysing_gaze_eyes.png");
    /**
     * Pixel size of the eyes texture, used only as a ratio so the billboard keeps the texture's
     * aspect: height equals width times 294/1287, about 0.228.
     */
    private static final int PARALYSING_GAZE_EYES_TEX_W = 1287;
    private static final int PARALYSING_GAZE_EYES_TEX_H = 294;
    /**
     * Number of ticks the billboard takes to fade fully in or out; paralysingGazeBillboardFade is
     * kept between 0 and this value, and fade / 12 becomes the alpha fraction.
     */
    private static final int PARALYSING_GAZE_BILLBOARD_FADE_TICKS = 12;
    /**
     * Each hold flag is true while a hold-start packet has gone out without its matching end. The
     * tick handler uses these flags to send starts and ends only on transitions, and to close a
     * hold from one mode when a different input mode becomes active.
     */
    private static boolean rabbitHoldSent = false;
    private static boolean projectionHoldSent = false;
    private static boolean starRageHoldSent = false;
    private static boolean paralysingGazeHoldSent = false;
    /**
     * Movement key states from the previous tick, compared with the current ones so a projection
     * key packet is sent once when a key goes down, not on every tick it is held.
     */
    private static boolean lastProjectionForwardDown = false;
    private static boolean lastProjectionLeftDown = false;
    private static boolean lastProjectionBackDown = false;
    private static boolean lastProjectionRightDown = false;
    /**
     * Toggled by the collapse key; when true the HUD draws only a one-line tag instead of the full
     * power list.
     */
    private static boolean powersHudCollapsed = false;
    /**
     * Strain shown on the gaze bar, 0 to 100: it rises by 1 per tick while the gaze key is held on
     * a target and falls by 1 per tick otherwise, so a full bar takes 100 ticks, which is 5
     * seconds at 20 ticks per second.
     */
    private static int paralysingGazeVisualCharge = 0;
    private static int paralysingGazeBillboardFade = 0;
    /**
     * Entity id of the last gazed mob, or -1 for none; it is kept while the fade runs down so the
     * billboard can fade out over the same mob.
     */
    private static int paralysingGazeTargetId = -1;
    /**
     * Selects the Six Eyes page over the other technique's page; it is forced back to false on any
     * tick where the player lacks Six Eyes or a second technique.
     */
    private static boolean showSixEyesPowerPage = false;

    /**
     * Local cooldown end times in level game-time ticks, one per ability key handled by
     * startLocalCooldown; 0 means no cooldown because the game time is already past it.
     */
    private static long localBoogieCooldownEnd = 0L;
    private static long localProjectionTargetCooldownEnd = 0L;
    private static long localProjectionFramePunchCooldownEnd = 0L;
    private static long localSoulDismantleCooldownEnd = 0L;
    private static long localStarRageBlackHoleCooldownEnd = 0L;
    private static long localBlackSparksCooldownEnd = 0L;
    private static long localMissileJabCooldownEnd = 0L;
    private static long localMissileHookCooldownEnd = 0L;
    private static long localMissileUppercutCooldownEnd = 0L;
    private static long localMissileBarrageCooldownEnd = 0L;
    private static long localAmberCooldownEnd = 0L;
    private static long localExplosiveFleshThrowCooldownEnd = 0L;
    private static long localExplosiveFleshBoomCooldownEnd = 0L;

    /**
     * Runs once per client tick and handles every key in a fixed order: HUD toggles, shikigami
     * cycling, movement edges, then the F, G, H and V style keys, frame punch, and last the summon
     * key. Each key's presses are drained with consumeClick so every queued press is handled once.
     * The shikigami selection is read once for the whole tick.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both the START and END phases, so this check keeps the body to
        // one run per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Shared client state and the music manager advance before any input is read, so the
        // checks below see this tick's values.
        ClientTenShadowsState.tick();
        KurayamiOstManager.clientTick();

        Minecraft minecraft = Minecraft.getInstance();
        // With no player in the world, or before the summon key binding exists, gaze visuals and
        // the rabbit hold flag are reset and no input is read. Later code relies on this check to
        // use SUMMON_DIVINE_DOGS without a null test.
        if (minecraft.player == null || ClientModEvents.SUMMON_DIVINE_DOGS == null) {
            rabbitHoldSent = false;
            paralysingGazeHoldSent = false;
            paralysingGazeVisualCharge = 0;
            paralysingGazeBillboardFade = 0;
            paralysingGazeTargetId = -1;
            return;
        }

        // Every queued press flips the flag once, so two presses queued in the same tick cancel
        // each other out.
        while (ClientModEvents.TOGGLE_POWER_UI != null && ClientModEvents.TOGGLE_POWER_UI.consumeClick()) {
            powersHudCollapsed = !powersHudCollapsed;
        }

        while (ClientModEvents.SWAP_POWER_UI != null && ClientModEvents.SWAP_POWER_UI.consumeClick()) {
            // The page swap only flips when both pages exist; a press without them is still
            // consumed and has no effect.
            if (ClientTenShadowsState.hasSixEyes() && hasSecondCursedTechnique()) {
                showSixEyesPowerPage = !showSixEyesPowerPage;
            }
        }
        // Keeps the Six Eyes page from staying selected after the player loses either technique.
        if (!ClientTenShadowsState.hasSixEyes() || !hasSecondCursedTechnique()) {
            showSixEyesPowerPage = false;
        }

        // Up sends -1 and down sends +1; the server applies the step to the selection, and the HUD
        // shows the new choice once it reaches ClientTenShadowsState.
        while (ClientModEvents.SHIKIGAMI_UP != null && ClientModEvents.SHIKIGAMI_UP.consumeClick()) {
            if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new CycleShikigamiSelectionC2SPacket(-1), PacketDistributor.SERVER.noArg());
        }

        while (ClientModEvents.SHIKIGAMI_DOWN != null && ClientModEvents.SHIKIGAMI_DOWN.consumeClick()) {
            if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new CycleShikigamiSelectionC2SPacket(1), PacketDistributor.SERVER.noArg());
        }

        // The selection index is resolved once here and used by every shikigami fallback branch
        // below.
        ShikigamiType selected = ShikigamiType.byIndex(ClientTenShadowsState.getSelectedShikigami());
        // Movement keys are sent as projection key indices 0 forward, 1 left, 2 back and 3 right
        // on their down edge, whatever technique the player has. The previous states are stored
        // only while the channel exists, so edges are measured against the last tick that had a
        // channel.
        if (ModNetwork.CHANNEL != null) {
            boolean forward = minecraft.options.keyUp.isDown();
            boolean left = minecraft.options.keyLeft.isDown();
            boolean back = minecraft.options.keyDown.isDown();
            boolean right = minecraft.options.keyRight.isDown();
            // Example: forward held for three ticks gives true, false, false for the "down now and
            // not before" test, so only one packet 0 is sent.
            if (forward && !lastProjectionForwardDown) ModNetwork.CHANNEL.send(new ProjectionKeyPressC2SPacket(0), PacketDistributor.SERVER.noArg());
            if (left && !lastProjectionLeftDown) ModNetwork.CHANNEL.send(new ProjectionKeyPressC2SPacket(1), PacketDistributor.SERVER.noArg());
            if (back && !lastProjectionBackDown) ModNetwork.CHANNEL.send(new ProjectionKeyPressC2SPacket(2), PacketDistributor.SERVER.noArg());
            if (right && !lastProjectionRightDown) ModNetwork.CHANNEL.send(new ProjectionKeyPressC2SPacket(3), PacketDistributor.SERVER.noArg());
            lastProjectionForwardDown = forward;
            lastProjectionLeftDown = left;
            lastProjectionBackDown = back;
            lastProjectionRightDown = right;
        }

        // F key priority: Extinguishment, Sugar Manipulation, Explosive Flesh, then Toad or
        // Electric Phantom by selection. The technique branches apply only to players without Ten
        // Shadows, and a press that matches nothing is dropped.
        while (ClientModEvents.ELECTRIC_DIVE != null && ClientModEvents.ELECTRIC_DIVE.consumeClick()) {
            if (ModNetwork.CHANNEL == null) continue;
            if (ClientTenShadowsState.hasExtinguishment() && !ClientTenShadowsState.hasTenShadows()) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.JACOBS_LADDER), PacketDistributor.SERVER.noArg());
            } else if (ClientTenShadowsState.hasSugarManipulation() && !ClientTenShadowsState.hasTenShadows()) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.SUGAR_CREATE_CAKE), PacketDistributor.SERVER.noArg());
            } else if (ClientTenShadowsState.hasExplosiveFlesh() && !ClientTenShadowsState.hasTenShadows()) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.EXPLOSIVE_FLESH_SACRIFICIAL_BOOM), PacketDistributor.SERVER.noArg());
                // 1200 ticks is 60 seconds; this only drives the HUD timer for Sacrificial Boom.
                startLocalCooldown("explosive_boom", 1200);
            } else if (selected == ShikigamiType.TOAD) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.TOAD_PULL), PacketDistributor.SERVER.noArg());
            } else if (selected == ShikigamiType.ELECTRIC_PHANTOM) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.ELECTRIC_DIVE), PacketDistributor.SERVER.noArg());
            }
        }
        // G key priority: Projection Sorcery, Missile Fists, then Toad swallow or Electric Phantom
        // carry by selection.
        while (ClientModEvents.ELECTRIC_CARRY != null && ClientModEvents.ELECTRIC_CARRY.consumeClick()) {
            if (ModNetwork.CHANNEL == null) continue;
            if (ClientTenShadowsState.hasProjectionSorcery() && !ClientTenShadowsState.hasTenShadows()) {
                // A press of this key while the summon key is already held sends the hold-start
                // command if it has not been sent yet. The shared flag stops the summon-key
                // branch below from sending it again.
                if (ClientModEvents.SUMMON_DIVINE_DOGS != null && ClientModEvents.SUMMON_DIVINE_DOGS.isDown() && !projectionHoldSent) {
                    projectionHoldSent = true;
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PROJECTION_HOLD_START), PacketDistributor.SERVER.noArg());
                }
                // Acceleration is sent on every press, whether or not hold start went out first.
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PROJECTION_ACCELERATION), PacketDistributor.SERVER.noArg());
            } else if (ClientTenShadowsState.hasMissileFists() && !ClientTenShadowsState.hasTenShadows()) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.MISSILE_UPPERCUT), PacketDistributor.SERVER.noArg());
                // 200 ticks is a 10 second HUD timer for the uppercut.
                startLocalCooldown("missile_uppercut", 200);
            } else if (selected == ShikigamiType.TOAD) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.TOAD_SWALLOW), PacketDistributor.SERVER.noArg());
            } else if (selected == ShikigamiType.ELECTRIC_PHANTOM) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.TOGGLE_CARRY), PacketDistributor.SERVER.noArg());
            }
        }
        // H key sends the projection taunt or the toad spit; other players' presses are dropped.
        while (ClientModEvents.TOAD_SPIT != null && ClientModEvents.TOAD_SPIT.consumeClick()) {
            if (ModNetwork.CHANNEL == null) continue;
            if (ClientTenShadowsState.hasProjectionSorcery() && !ClientTenShadowsState.hasTenShadows()) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PROJECTION_TAUNT), PacketDistributor.SERVER.noArg());
            } else if (selected == ShikigamiType.TOAD) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.TOAD_SPIT), PacketDistributor.SERVER.noArg());
            }
        }
        // For a Paralysing Gaze user the TOAD_SLAM key becomes a hold input, so its queued clicks
        // are drained and ignored; otherwise they would still be queued and would fire the V
        // abilities if the technique is later lost.
        if (ClientTenShadowsState.hasParalysingGaze() && !ClientTenShadowsState.hasTenShadows() && ClientModEvents.TOAD_SLAM != null) {
            while (ClientModEvents.TOAD_SLAM.consumeClick()) {
            }
            boolean holdingGaze = ClientModEvents.TOAD_SLAM.isDown();
            // The look target is recomputed every tick within 100 blocks, so looking away or a
            // wall in between counts as losing the target even while the key stays held.
            LivingEntity lookTarget = findLookTarget(minecraft.player, 100.0D);
            boolean hasTarget = lookTarget != null;
            // Charge and fade only rise while both held and on target. Example: 20 ticks of
            // holding gives charge 20 and a fade capped at 12; releasing then lowers both by 1 per
            // tick.
            if (holdingGaze && hasTarget) {
                // The id is updated every tick, so turning onto a different mob moves the
                // billboard without a fade.
                paralysingGazeTargetId = lookTarget.getId();
                if (paralysingGazeVisualCharge < 100) paralysingGazeVisualCharge++;
                if (paralysingGazeBillboardFade < PARALYSING_GAZE_BILLBOARD_FADE_TICKS) paralysingGazeBillboardFade++;
            } else {
                if (paralysingGazeVisualCharge > 0) paralysingGazeVisualCharge--;
                if (paralysingGazeBillboardFade > 0) paralysingGazeBillboardFade--;
                // The target id is cleared only once the fade reaches zero, so the billboard fades
                // out over the last mob looked at.
                if (paralysingGazeBillboardFade <= 0) paralysingGazeTargetId = -1;
            }
            // Releasing the key and losing the target both end the gaze, so the server is told the
            // same way in both cases.
            if (ModNetwork.CHANNEL != null) {
                // Start and stop are sent only on state changes. The flag keeps the
                // server seeing exactly one start for each stop.
                if (holdingGaze && hasTarget && !paralysingGazeHoldSent) {
                    paralysingGazeHoldSent = true;
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PARALYSING_GAZE_START), PacketDistributor.SERVER.noArg());
                } else if ((!holdingGaze || !hasTarget) && paralysingGazeHoldSent) {
                    paralysingGazeHoldSent = false;
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PARALYSING_GAZE_END), PacketDistributor.SERVER.noArg());
                }
            }
        } else {
            // Losing the technique mid-hold still sends the end packet, and the visuals then wind
            // down by one step per tick as in the branch above.
            if (paralysingGazeHoldSent && ModNetwork.CHANNEL != null) {
                paralysingGazeHoldSent = false;
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PARALYSING_GAZE_END), PacketDistributor.SERVER.noArg());
            }
            if (paralysingGazeVisualCharge > 0) paralysingGazeVisualCharge--;
            if (paralysingGazeBillboardFade > 0) paralysingGazeBillboardFade--;
            if (paralysingGazeBillboardFade <= 0) paralysingGazeTargetId = -1;
            // V key priority for all other players: Star Rage, Black Sparks, Painkillers, Missile
            // Fists, Projection Sorcery, Explosive Flesh, Sugar Manipulation, then Toad or
            // Electric Phantom by selection.
            while (ClientModEvents.TOAD_SLAM != null && ClientModEvents.TOAD_SLAM.consumeClick()) {
                if (ModNetwork.CHANNEL == null) continue;
                if (ClientTenShadowsState.hasStarRage() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.STAR_RAGE_BLACK_HOLE), PacketDistributor.SERVER.noArg());
                    // The black-hole cooldown is assumed only when density is already at 100%. A
                    // press below that still sends the command but shows no cooldown.
                    if (ClientTenShadowsState.getStarRageProgress() >= 100) startLocalCooldown("star_black_hole", 600);
                } else if (ClientTenShadowsState.hasBlackSparksChosen() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.BLACK_SPARKS_CHOSEN_GUARANTEE), PacketDistributor.SERVER.noArg());
                    // 240 ticks is a 12 second HUD timer.
                    startLocalCooldown("black_sparks", 240);
                } else if (ClientTenShadowsState.hasPainkillers() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PAINKILLERS_SELF), PacketDistributor.SERVER.noArg());
                } else if (ClientTenShadowsState.hasMissileFists() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.MISSILE_HOOK), PacketDistributor.SERVER.noArg());
                    // Hook and projection target both use 80 ticks, which is 4 seconds.
                    startLocalCooldown("missile_hook", 80);
                } else if (ClientTenShadowsState.hasProjectionSorcery() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PROJECTION_TARGET), PacketDistributor.SERVER.noArg());
                    startLocalCooldown("projection_target", 80);
                } else if (ClientTenShadowsState.hasExplosiveFlesh() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.EXPLOSIVE_FLESH_THROW), PacketDistributor.SERVER.noArg());
                    startLocalCooldown("explosive_throw", 100);
                } else if (ClientTenShadowsState.hasSugarManipulation() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.SWEET_BEAM), PacketDistributor.SERVER.noArg());
                } else if (selected == ShikigamiType.TOAD) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.TOAD_SLAM), PacketDistributor.SERVER.noArg());
                } else if (selected == ShikigamiType.ELECTRIC_PHANTOM) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.ELECTRIC_PURSUIT), PacketDistributor.SERVER.noArg());
                } else {
                    // Any case not matched above, including a Ten Shadows user whose selection is
                    // neither Toad nor Electric Phantom, sends Soul Dismantle with a 100 tick (5
                    // second) HUD timer.
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.SOUL_DISMANTLE), PacketDistributor.SERVER.noArg());
                    startLocalCooldown("soul_dismantle", 100);
                }
            }
        }
        // B key: projection frame punch with a 5 second timer, or missile barrage with 3600 ticks,
        // which is 3 minutes.
        while (ClientModEvents.PROJECTION_FRAME_PUNCH != null && ClientModEvents.PROJECTION_FRAME_PUNCH.consumeClick()) {
            if (ModNetwork.CHANNEL == null) continue;
            if (ClientTenShadowsState.hasProjectionSorcery() && !ClientTenShadowsState.hasTenShadows()) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PROJECTION_FRAME_PUNCH), PacketDistributor.SERVER.noArg());
                startLocalCooldown("projection_frame", 100);
            } else if (ClientTenShadowsState.hasMissileFists() && !ClientTenShadowsState.hasTenShadows()) {
                ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.MISSILE_BARRAGE), PacketDistributor.SERVER.noArg());
                startLocalCooldown("missile_barrage", 3600);
            }
        }

        // The summon key runs in one of four modes chosen each tick: projection hold, star rage
        // hold, rabbit hold, or plain presses. On entering a mode, each branch first closes holds
        // left open by the modes it replaces by sending their end packets.
        if (ClientTenShadowsState.hasProjectionSorcery() && !ClientTenShadowsState.hasTenShadows()) {
            if (starRageHoldSent) {
                starRageHoldSent = false;
                if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.STAR_RAGE_HOLD_END), PacketDistributor.SERVER.noArg());
            }
            // Queued clicks are dropped because only the held state matters for the projection
            // hold.
            while (ClientModEvents.SUMMON_DIVINE_DOGS.consumeClick()) {
            }
            boolean down = ClientModEvents.SUMMON_DIVINE_DOGS.isDown();
            // While held, an afterimage is captured every other tick when the player's horizontal
            // speed squared is above 0.0025, that is faster than 0.05 blocks per tick.
            if (down && minecraft.player != null && minecraft.player.tickCount % 2 == 0 && minecraft.player.getDeltaMovement().horizontalDistanceSqr() > 0.0025D) {
                ProjectionAfterimageRenderer.capture(minecraft.player.getId());
            }
            // Hold start and end are sent only on transitions.
            if (down && !projectionHoldSent) {
                projectionHoldSent = true;
                if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PROJECTION_HOLD_START), PacketDistributor.SERVER.noArg());
            } else if (!down && projectionHoldSent) {
                projectionHoldSent = false;
                if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PROJECTION_HOLD_END), PacketDistributor.SERVER.noArg());
            }
        } else if (ClientTenShadowsState.hasStarRage() && !ClientTenShadowsState.hasTenShadows()) {
            if (projectionHoldSent) {
                projectionHoldSent = false;
                if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PROJECTION_HOLD_END), PacketDistributor.SERVER.noArg());
            }
            // Queued clicks are dropped because only the held state drives the star rage hold.
            while (ClientModEvents.SUMMON_DIVINE_DOGS.consumeClick()) {
            }
            boolean down = ClientModEvents.SUMMON_DIVINE_DOGS.isDown();
            if (down && !starRageHoldSent) {
                starRageHoldSent = true;
                if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.STAR_RAGE_HOLD_START), PacketDistributor.SERVER.noArg());
            } else if (!down && starRageHoldSent) {
                starRageHoldSent = false;
                if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.STAR_RAGE_HOLD_END), PacketDistributor.SERVER.noArg());
            }
        } else if (selected == ShikigamiType.RABBIT_ESCAPE) {
            if (projectionHoldSent) {
                projectionHoldSent = false;
                if (ModNetwork.CHANNEL != null) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PROJECTION_HOLD_END), PacketDistributor.SERVER.noArg());
                }
            }
            if (starRageHoldSent) {
                starRageHoldSent = false;
                if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.STAR_RAGE_HOLD_END), PacketDistributor.SERVER.noArg());
            }
            while (ClientModEvents.SUMMON_DIVINE_DOGS.consumeClick()) {
            }
            boolean down = ClientModEvents.SUMMON_DIVINE_DOGS.isDown();
            if (down && !rabbitHoldSent) {
                rabbitHoldSent = true;
                if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new RabbitEscapeHoldC2SPacket(true), PacketDistributor.SERVER.noArg());
            } else if (!down && rabbitHoldSent) {
                rabbitHoldSent = false;
                if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new RabbitEscapeHoldC2SPacket(false), PacketDistributor.SERVER.noArg());
            }
        } else {
            // Plain-press mode: every hold still marked as sent is closed first, so switching
            // techniques or shikigami never leaves the server in a hold.
            if (projectionHoldSent) {
                projectionHoldSent = false;
                if (ModNetwork.CHANNEL != null) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PROJECTION_HOLD_END), PacketDistributor.SERVER.noArg());
                }
            }
            if (starRageHoldSent) {
                starRageHoldSent = false;
                if (ModNetwork.CHANNEL != null) ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.STAR_RAGE_HOLD_END), PacketDistributor.SERVER.noArg());
            }
            if (rabbitHoldSent) {
                rabbitHoldSent = false;
                if (ModNetwork.CHANNEL != null) {
                    ModNetwork.CHANNEL.send(new RabbitEscapeHoldC2SPacket(false), PacketDistributor.SERVER.noArg());
                }
            }

            // Each queued press runs one command: Mythical Beast Amber, Painkillers on the looked
            // mob, Missile Jab, Boogie Woogie swap, or else the dog summon, which is also the
            // default for Ten Shadows.
            while (ClientModEvents.SUMMON_DIVINE_DOGS.consumeClick()) {
                if (ModNetwork.CHANNEL == null) continue;
                if (ClientTenShadowsState.hasMythicalBeastAmber() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.MYTHICAL_BEAST_AMBER_ACTIVATE), PacketDistributor.SERVER.noArg());
                    // 1600 ticks is 80 seconds; 20 ticks for Boogie Woogie below is 1 second.
                    startLocalCooldown("amber", 1600);
                } else if (ClientTenShadowsState.hasPainkillers() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.PAINKILLERS_TARGET), PacketDistributor.SERVER.noArg());
                } else if (ClientTenShadowsState.hasMissileFists() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.MISSILE_JAB), PacketDistributor.SERVER.noArg());
                    startLocalCooldown("missile_jab", 80);
                } else if (ClientTenShadowsState.hasBoogieWoogie() && !ClientTenShadowsState.hasTenShadows()) {
                    ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.BOOGIE_WOOGIE_SWAP), PacketDistributor.SERVER.noArg());
                    startLocalCooldown("boogie", 20);
                } else {
                    ModNetwork.CHANNEL.send(new SummonDogsC2SPacket(), PacketDistributor.SERVER.noArg());
                }
            }
        }
    }

    /**
     * Overrides the computed field-of-view multiplier: amber's active state widens it to 1.18 and
     * takes precedence. Holding the projection key otherwise pins it at 1.0, so the speed the hold
     * builds does not widen the view.
     */
    @SubscribeEvent
    public static void onComputeFov(ComputeFovModifierEvent event) {
        if (ClientTenShadowsState.isMythicalBeastAmberActive()) {
            event.setNewFovModifier(1.18f);
            return;
        }
        if (ClientTenShadowsState.hasProjectionSorcery()
                && !ClientTenShadowsState.hasTenShadows()
                && ClientModEvents.SUMMON_DIVINE_DOGS != null
                && ClientModEvents.SUMMON_DIVINE_DOGS.isDown()) {
            event.setNewFovModifier(1.0f);
        }
    }

    /**
     * RenderLevelStageEvent fires once for each stage of level rendering; drawing only after
     * particles gives one billboard per frame, drawn over the scene.
     */
    @SubscribeEvent
    public static void onRenderParalysingGazeBillboard(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        renderParalysingGazeWorldBillboard(event.getPoseStack(), event.getCamera(), event.getPartialTick());
    }

    /**
     * Draws the power list right-aligned at the top of the screen. Lines from buildHudLines are
     * either coloured text, 10 pixels tall, or one of three marker strings that are replaced by a
     * progress bar taking 22 pixels.
     */
    public static void renderTenShadowsHud(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null || minecraft.level == null || minecraft.options.hideGui) return;

        List<String> lines = buildHudLines(minecraft);
        if (lines.isEmpty()) return;

        Font font = minecraft.font;
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        if (powersHudCollapsed) {
            // The collapsed tag is right-aligned with the same 2 pixel margin as the full list.
            String collapsed = "§8[§fU§8] §7Powers";
            int collapsedWidth = font.width(Component.literal(collapsed));
            drawHudText(graphics, font, collapsed, Math.max(2, screenWidth - collapsedWidth - 2), 6, 0xFFFFFF);
            return;
        }

        int width = 0;
        for (String line : lines) {
            width = Math.max(width, font.width(Component.literal(line)));
        }
        // Bar users get a width of at least 158 so the bar stays readable even when every text
        // line is short.
        if (ClientTenShadowsState.hasProjectionSorcery() || ClientTenShadowsState.hasStarRage()) {
            width = Math.max(width, 158);
        }
        // Right alignment with a 2 pixel margin, clamped to 2 so very wide text starts at the left
        // edge instead of off screen.
        int x = Math.max(2, screenWidth - width - 2);
        int y = 6;
        for (String line : lines) {
            // Markers are compared with equals, so a normal text line never matches one by
            // accident while its colour codes differ.
            if ("__PROJECTION_BAR__".equals(line)) {
                drawProjectionProgressBar(graphics, font, x, y, ClientTenShadowsState.getProjectionSpeedProgress(), width);
                y += 22;
            } else if ("__STAR_RAGE_BAR__".equals(line)) {
                drawTechniqueProgressBar(graphics, font, x, y, "§dDensity", ClientTenShadowsState.getStarRageProgress(), width, 0xDDEE3366);
                y += 22;
            } else if ("__PARALYSING_GAZE_BAR__".equals(line)) {
                drawTechniqueProgressBar(graphics, font, x, y, "§cStrain", paralysingGazeVisualCharge, width, 0xDDEE5566);
                y += 22;
            } else {
                drawHudText(graphics, font, line, x, y, 0xFFFFFF);
                y += 10;
            }
        }
    }

    /**
     * Picks exactly one block of lines by priority: Ten Shadows first, then the Six Eyes page,
     * then each single technique in a fixed order. An empty list tells the caller to draw nothing.
     */
    private static List<String> buildHudLines(Minecraft minecraft) {
        List<String> lines = new ArrayList<>();
        // The Six Eyes page shows when the player toggled to it, or when Six Eyes is their only
        // technique.
        boolean showSixEyes = ClientTenShadowsState.hasSixEyes()
                && (showSixEyesPowerPage || !hasSecondCursedTechnique());

        if (ClientTenShadowsState.hasTenShadows()) {
            ShikigamiType selected = ShikigamiType.byIndex(ClientTenShadowsState.getSelectedShikigami());
            lines.add("§5§lTen Shadows");
            // The tame tag comes from getTameStatus and already carries its own green or red
            // colour code.
            lines.add("§7Selected: §f" + selected.getDisplayName() + " §8[" + getTameStatus(selected) + "§8]");
            lines.add("§8LEFT/RIGHT §7- Change shikigami");
            lines.add("§8Active: §7" + getActiveSummonText(minecraft));
            lines.addAll(getSelectedMoves(selected));
        } else if (showSixEyes) {
            lines.add("§b§lSix Eyes §8[Special Grade]");
            lines.add("§8Passive §7- Reads nearby cursed techniques");
            lines.add("§8Shows §7- techniques, cooldowns, HP, and Soul");
            if (hasSecondCursedTechnique()) lines.add("§8I §7- Swap to other technique UI");
        } else if (ClientTenShadowsState.hasExtinguishment()) {
            lines.add("§f§lExtinguishment §8[Special Grade]");
            lines.add("§8F §7- Jacob's Ladder at looked mob");
            // Cooldowns on this block and the Sugar block come from server-synced state; the other
            // blocks use the local timers from startLocalCooldown.
            lines.add("§8Cooldown: §b" + formatCooldown(ClientTenShadowsState.getJacobsLadderCooldownTicksRemaining()));
        } else if (ClientTenShadowsState.hasSugarManipulation()) {
            lines.add("§d§lSugar Manipulation §8[Grade 2]");
            lines.add("§8F §7- Create Cake §b" + formatCooldown(ClientTenShadowsState.getSugarCakeCooldownTicksRemaining()));
            lines.add("§8R §7- Sugar Rush §bReady");
            lines.add("§8V §7- Sweet Beam §b" + formatCooldown(ClientTenShadowsState.getSugarSpikeCooldownTicksRemaining()));
        } else if (ClientTenShadowsState.hasPainkillers()) {
            lines.add("§f§lPainkillers §8[Grade 4]");
            lines.add("§8V §7- Cleanse yourself");
            lines.add("§8R §7- Cleanse looked mob");
            lines.add("§8No cooldown");
        } else if (ClientTenShadowsState.hasBoogieWoogie()) {
            lines.add("§b§lBoogie Woogie §8[Grade 1]");
            lines.add("§8R §7- Swap with looked mob/player §b" + formatCooldown(getLocalCooldownTicks("boogie")));
            lines.add("§8Burst §7- limit 10 swaps / 11s");
        } else if (ClientTenShadowsState.hasProjectionSorcery()) {
            lines.add("§f§lProjection Sorcery §8[Special Grade]");
            lines.add("§8Hold R §7- Enter 24 FPS frames");
            lines.add("§8V §7- Freeze / dash §b" + formatCooldown(getLocalCooldownTicks("projection_target")));
            lines.add("§8G §7- Acceleration +10% progress §bReady");
            lines.add("§8B §7- Frame Punch §b" + formatCooldown(getLocalCooldownTicks("projection_frame")));
            lines.add("§8H §7- Taunt");
            lines.add("§8Passive §7- 3x speed, builds to 8x");
            // Marker replaced by the projection speed bar in renderTenShadowsHud; the star rage
            // and gaze markers below work the same way.
            lines.add("__PROJECTION_BAR__");
        } else if (ClientTenShadowsState.hasInfinity()) {
            lines.add("§b§lInfinity §8[Special Grade]");
            lines.add("§8Passive §7- Stops attacks before impact");
            lines.add("§8Field §7- projectiles and mobs freeze near you");
            lines.add("§8Move away §7- frozen threats resume");
        } else if (ClientTenShadowsState.hasStarRage()) {
            lines.add("§d§lStar Rage §8[Special Grade]");
            lines.add("§8Hold R §7- Build density");
            lines.add("§8Next hit §7- more damage + knockback");
            lines.add("§8V at 100% §7- Maximum Gravity black hole §b" + formatCooldown(getLocalCooldownTicks("star_black_hole")));
            lines.add("__STAR_RAGE_BAR__");
        } else if (ClientTenShadowsState.hasMissileFists()) {
            lines.add("§d§lMissile Fists §8[Special Grade]");
            lines.add("§8R §7- Missile Jab §b" + formatCooldown(getLocalCooldownTicks("missile_jab")));
            lines.add("§8V §7- Missile Hook §b" + formatCooldown(getLocalCooldownTicks("missile_hook")));
            lines.add("§8G §7- Uppercut §b" + formatCooldown(getLocalCooldownTicks("missile_uppercut")));
            lines.add("§8B §7- Missile Barrage §b" + formatCooldown(getLocalCooldownTicks("missile_barrage")));
        } else if (ClientTenShadowsState.hasBlackSparksChosen()) {
            lines.add("§4§lBlack Sparks Chosen §8[Special Grade]");
            lines.add("§8V §7- Guarantee your next hit is a Black Flash §b" + formatCooldown(getLocalCooldownTicks("black_sparks")));
            lines.add("§8Passive §7- Black Flash chance is 1%");
            lines.add("§8Zoned In §7- Black Flash chance becomes 2%");
        } else if (ClientTenShadowsState.hasParalysingGaze()) {
            lines.add("§5§lParalysing Gaze §8[Grade 1]");
            lines.add("§8Hold V §7- Freeze the looked mob up to 100 blocks");
            lines.add("§8Target §7- cannot move, vision shakes occasionally");
            lines.add("§8Risk §7- strain builds; at 100% you take tick damage");
            lines.add("__PARALYSING_GAZE_BAR__");
        } else if (ClientTenShadowsState.hasSoulDismantle()) {
            lines.add("§3§lSoul Dismantle §8[Special Grade]");
            lines.add("§8V §7- Slice the looked mob's soul §b" + formatCooldown(getLocalCooldownTicks("soul_dismantle")));
            lines.add("§8Soul damage §7- 4 hearts, Nausea 2s");
        } else if (ClientTenShadowsState.hasMythicalBeastAmber()) {
            lines.add("§6§lMythical Beast Amber §8[Special Grade]");
            lines.add("§8R §7- Become lightning for 80s §b" + formatCooldown(getLocalCooldownTicks("amber")));
            lines.add("§8Hits §7- can call down lightning");
            lines.add("§8Cost §7- guaranteed death after burnout");
            lines.add(ClientTenShadowsState.isMythicalBeastAmberActive() ? "§eState §7- Active" : "§8State §7- Dormant");
        } else if (ClientTenShadowsState.hasExplosiveFlesh()) {
            lines.add("§c§lExplosive Flesh §8[Grade 2]");
            lines.add("§8V §7- Throw explosive flesh (-4 hearts) §b" + formatCooldown(getLocalCooldownTicks("explosive_throw")));
            lines.add("§8F §7- Sacrificial Boom §b" + formatCooldown(getLocalCooldownTicks("explosive_boom")));
            lines.add("§8Boom §7- charge up, die, huge blast");
        }

        // The footer is added only when some block matched, so a player with no technique still
        // gets an empty list and no HUD.
        if (!lines.isEmpty()) {
            if (ClientTenShadowsState.hasSixEyes() && hasSecondCursedTechnique()) {
                lines.add("§8I §7- Swap Six Eyes / technique UI");
            }
            lines.add("§8U §7- Collapse UI");
        }
        return lines;
    }

    /**
     * Draws the eyes texture as a camera-facing quad above the gaze target, scaled and faded by
     * paralysingGazeBillboardFade. Called once per frame from the AFTER_PARTICLES stage.
     */
    private static void renderParalysingGazeWorldBillboard(PoseStack poseStack, Camera camera, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.level == null || minecraft.player == null || minecraft.options.hideGui) {
            return;
        }
        if (paralysingGazeTargetId < 0 || paralysingGazeBillboardFade <= 0) {
            return;
        }
        // The target is looked up by id each frame. If it is unloaded or dead, the fade drops by
        // one per call here, so it runs out at frame rate rather than tick rate, and the id is
        // cleared at zero.
        Entity rawTarget = minecraft.level.getEntity(paralysingGazeTargetId);
        if (!(rawTarget instanceof LivingEntity target) || !target.isAlive()) {
            if (paralysingGazeBillboardFade > 0) {
                paralysingGazeBillboardFade--;
            }
            if (paralysingGazeBillboardFade <= 0) {
                paralysingGazeTargetId = -1;
            }
            return;
        }

        // Fade fraction from 0 to 1. Example: fade 6 of 12 gives 0.5 and alpha (int) 127.5 = 127;
        // fade 0 never reaches here because of the earlier check.
        float fade = Math.max(0.0F, Math.min(1.0F, paralysingGazeBillboardFade / (float) PARALYSING_GAZE_BILLBOARD_FADE_TICKS));
        int alpha = Math.max(0, Math.min(255, (int) (255.0F * fade)));
        if (alpha <= 0) return;

        Vec3 cameraPos = camera.getPosition();
        Vec3 pos = target.getPosition(partialTick);
        double x = pos.x;
        // The quad is centred 0.75 blocks above the top of the target's bounding box.
        double y = pos.y + target.getBbHeight() + 0.75;
        double z = pos.z;
        // The quad grows from 72% to full size as it fades in.
        float growth = 0.72F + 0.28F * fade;
        // Base width is 6.5 times the mob width, clamped to 5.8 to 12 blocks. Example: a 0.6 wide
        // mob gives 3.9, raised to 5.8; at full fade the height is 5.8 × 294/1287, about 1.33.
        float width = Math.min(12.0F, Math.max(5.8F, target.getBbWidth() * 6.5F)) * growth;
        float height = width * ((float) PARALYSING_GAZE_EYES_TEX_H / PARALYSING_GAZE_EYES_TEX_W);

        poseStack.pushPose();
        // Positions are made relative to the camera, matching the coordinates of the pose stack
        // used in level rendering, with the partial tick keeping the quad in step with the
        // interpolated mob.
        poseStack.translate(x - cameraPos.x, y - cameraPos.y, z - cameraPos.z);
        // Applying the camera orientation turns the quad's local plane to face the viewer, so it
        // is a billboard from any angle.
        poseStack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());

        Matrix4f matrix = poseStack.last().pose();
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        // Translucent so the alpha fade shows, and emissive so it stays visible in the dark.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(PARALYSING_GAZE_EYES_TEXTURE));
        float hw = width * 0.5F;
        float hh = height * 0.5F;
        // Texture V is top-down; world-space quad v1 (p2/p3) must be v=0 (top), v0 (p0/p1) must be v=1 (bottom).
        addBillboardVertex(consumer, matrix, -hw, -hh, 0.0F, 0.0F, 1.0F, alpha);
        addBillboardVertex(consumer, matrix, hw, -hh, 0.0F, 1.0F, 1.0F, alpha);
        addBillboardVertex(consumer, matrix, hw, hh, 0.0F, 1.0F, 0.0F, alpha);
        addBillboardVertex(consumer, matrix, -hw, hh, 0.0F, 0.0F, 0.0F, alpha);
        // Flushing this render type right away draws the quad within this stage instead of leaving
        // it batched.
        buffer.endBatch(RenderType.entityTranslucentEmissive(PARALYSING_GAZE_EYES_TEXTURE));
        poseStack.popPose();
    }

    /**
     * Full-bright light, no overlay, and an up-facing normal, so the eyes ignore world lighting.
     */
    private static void addBillboardVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float u, float v, int alpha) {
        // White vertex colour leaves the texture colours unchanged and lets only the alpha fade
        // the quad.
        consumer.addVertex(matrix, x, y, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    public static void renderParalysingGazeBillboard(GuiGraphics graphics) {
        // Rendered in-world by renderParalysingGazeWorldBillboard.
    }

    /**
     * Draws a row of soul hearts above the hotbar, one icon per two soul points, with a label
     * above it; nothing is drawn when max soul is zero or below.
     */
    public static void renderSoulHud(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null || minecraft.options.hideGui) return;
        float maxSoul = ClientTenShadowsState.getMaxSoul();
        if (maxSoul <= 0f) return;

        Font font = minecraft.font;
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // 91 is half the 182 pixel width of the vanilla hotbar, so the row starts at the hotbar's
        // left edge.
        int x = screenWidth / 2 - 91;
        int y = screenHeight - 59;
        // Example: max soul 20 gives 10 icons; soul 7.0 gives 7 halves, so icons 0 to 2 get column
        // 18, icon 3 has 7 - 6 = 1 and gets column 9, and the rest get column 0. A fractional soul
        // such as 6.2 rounds up to 7.
        int hearts = Math.max(1, (int) Math.ceil(maxSoul / 2.0f));
        int soulHalves = (int) Math.ceil(ClientTenShadowsState.getSoul());
        graphics.drawString(font, Component.literal("§bSoul"), x, y - 10, 0xFFFFFF, true);
        for (int i = 0; i < hearts; i++) {
            int half = soulHalves - i * 2;
            // The texture is a 27 by 9 strip of three 9 pixel sprites; column 18 is used for two
            // or more remaining halves, 9 for one, and 0 for none or fewer.
            int srcX = half >= 2 ? 18 : half == 1 ? 9 : 0;
            // Icons sit 8 pixels apart, so the 9 pixel sprites overlap by one pixel.
            graphics.blit(SOUL_HEART_TEXTURE, x + i * 8, y, srcX, 0.0f, 9, 9, 27, 9);
        }
    }

    /**
     * Draws an ID card panel at the bottom left while a student ID card is held in either hand,
     * filled from the card's custom data.
     */
    public static void renderStudentIdCard(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null || minecraft.options.hideGui) return;
        ItemStack card = getEquippedStudentIdCard(minecraft);
        if (card.isEmpty()) return;

        // The tag is a copy of the card's custom data. When "Assigned" is false or absent, the
        // card shows the viewing player's name, "Unregistered" and "Grade 4".
        CompoundTag tag = card.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String owner = tag.getBoolean("Assigned") ? tag.getString("Owner") : minecraft.player.getName().getString();
        String technique = tag.getBoolean("Assigned") ? tag.getString("Technique") : "Unregistered";
        String grade = tag.getBoolean("Assigned") ? tag.getString("Grade") : "Grade 4";

        Font font = minecraft.font;
        int x = 8;
        int y = minecraft.getWindow().getGuiScaledHeight() - 78;
        int w = 168;
        int h = 68;
        // A dark translucent panel with a 2 pixel frame, gold on the top and left edges and dark
        // on the bottom and right.
        graphics.fill(x, y, x + w, y + h, 0xD0100C18);
        graphics.fill(x, y, x + w, y + 2, 0xFFE6C86D);
        graphics.fill(x, y + h - 2, x + w, y + h, 0xFF241629);
        graphics.fill(x, y, x + 2, y + h, 0xFFE6C86D);
        graphics.fill(x + w - 2, y, x + w, y + h, 0xFF241629);
        graphics.drawString(font, Component.literal("§6§lJUJUTSU HIGH ID"), x + 8, y + 6, 0xFFFFFF, true);
        graphics.drawString(font, Component.literal("§8━━━━━━━━━━━━━━"), x + 8, y + 16, 0xFFFFFF, false);

        int faceX = x + 9;
        int faceY = y + 28;
        // Two nested fills frame the portrait: a dark outer border and a gold inner one, 34 and 36
        // pixels wide around the 32 pixel face.
        graphics.fill(faceX - 2, faceY - 2, faceX + 34, faceY + 34, 0xFF0A0710);
        graphics.fill(faceX - 1, faceY - 1, faceX + 33, faceY + 33, 0xFFBFA75E);
        if (minecraft.player != null) {
            AbstractClientPlayer clientPlayer = minecraft.player;
            graphics.pose().pushPose();
            graphics.pose().translate(faceX, faceY, 0.0F);
            // Scaling by 4 turns the 8 by 8 skin face into 32 by 32 pixels at the frame's origin.
            graphics.pose().scale(4.0f, 4.0f, 1.0f);
            // The face sits at u 8, v 8 of a 64 by 64 skin; the second blit at u 40 draws the hat
            // layer over it.
            graphics.blit(clientPlayer.getSkin().texture(), 0, 0, 8.0f, 8.0f, 8, 8, 64, 64);
            graphics.blit(clientPlayer.getSkin().texture(), 0, 0, 40.0f, 8.0f, 8, 8, 64, 64);
            graphics.pose().popPose();
        } else {
            graphics.drawString(font, Component.literal("FACE"), faceX + 3, faceY + 12, 0xFFFFFF, true);
        }

        int textX = x + 50;
        graphics.drawString(font, Component.literal("§fName: §b" + owner), textX, y + 28, 0xFFFFFF, true);
        graphics.drawString(font, Component.literal("§fCT: §d" + technique), textX, y + 39, 0xFFFFFF, true);
        graphics.drawString(font, Component.literal("§fGrade: §6" + grade), textX, y + 50, 0xFFFFFF, true);
    }

    /**
     * The main hand wins when both hands hold a card; EMPTY means no card is held.
     */
    private static ItemStack getEquippedStudentIdCard(Minecraft minecraft) {
        if (minecraft.player == null) return ItemStack.EMPTY;
        ItemStack main = minecraft.player.getMainHandItem();
        if (main.is(ModItems.STUDENT_ID_CARD.get())) return main;
        ItemStack off = minecraft.player.getOffhandItem();
        if (off.is(ModItems.STUDENT_ID_CARD.get())) return off;
        return ItemStack.EMPTY;
    }

    /**
     * Returns the key hints and cooldown lines for the selected shikigami, using the server-synced
     * cooldowns in ClientTenShadowsState.
     */
    private static List<String> getSelectedMoves(ShikigamiType selected) {
        List<String> lines = new ArrayList<>();
        switch (selected) {
            case DIVINE_WOLVES -> {
                lines.add("§8R §7- Summon/dismiss Divine Wolves");
                lines.add("§8Passive §7- none; command attacks with movesets");
                lines.add("§8Cooldown: §b" + formatCooldown(ClientTenShadowsState.getWolfCooldownTicksRemaining()));
            }
            case RABBIT_ESCAPE -> {
                lines.add("§8Hold R §7- Rabbit swarm at look target");
                lines.add("§8Cooldown: §b" + formatCooldown(ClientTenShadowsState.getRabbitCooldownTicksRemaining()));
            }
            case ELECTRIC_PHANTOM -> {
                lines.add("§8R §7- Summon / subjugate / dismiss");
                lines.add("§8F §7- Electric Dive");
                lines.add("§8G §7- Carry / release owner");
                lines.add("§8V §7- Pursuit until target dies");
                lines.add("§8Passive §7- feather-fall while falling");
                lines.add("§8Dive: §b" + formatCooldown(ClientTenShadowsState.getElectricCooldownTicksRemaining()) + " §8Pursuit: §b" + formatCooldown(ClientTenShadowsState.getElectricPursuitCooldownTicksRemaining()));
            }
            case TOAD -> {
                lines.add("§8R §7- Summon / subjugate / dismiss");
                lines.add("§8F §7- Tongue pull");
                lines.add("§8G §7- Swallow low-health mob/item");
                lines.add("§8H §7- Spit stored targets");
                lines.add("§8V §7- Lift and slam");
                lines.add("§8Pull: §b" + formatCooldown(ClientTenShadowsState.getToadPullCooldownTicksRemaining()) + " §8Slam: §b" + formatCooldown(ClientTenShadowsState.getToadSlamCooldownTicksRemaining()));
            }
            case RESTORATION_HORSE -> {
                lines.add("§8R §7- Summon / subjugate / dismiss");
                lines.add("§8Passive §7- Undying: survive death at 2 hearts");
                lines.add("§8Aura §7- heals you and wounded shikigami");
                lines.add("§8Undying CD: §b" + formatCooldown(ClientTenShadowsState.getUndyingCooldownTicksRemaining()));
            }
            case RAGING_HOGLIN -> {
                lines.add("§8R §7- Summon / subjugate / dismiss");
                lines.add("§8V §7- Charge at looked mob");
                lines.add("§8Passive §7- Uproar: Strength II for you + shikigami at half health");
                lines.add("§8Charge: §b" + formatCooldown(ClientTenShadowsState.getHoglinChargeCooldownTicksRemaining()));
            }
            case KURAYAMI -> {
                lines.add("§8R §7- Face a player or mob within 50 blocks");
                lines.add("§8Ritual §7- target is frozen in darkness for 4s");
                lines.add("§8Unique §7- attackers steal its focus");
                lines.add("§8Form §7- 2x Warden, runs, melee, sonic boom");
            }
            // Any shikigami type without a case here shows a placeholder line.
            default -> lines.add("§8Not implemented yet.");
        }
        return lines;
    }

    /**
     * Divine Wolves and Rabbit Escape always count as tamed; every other type reads its own flag,
     * and any unlisted type counts as untamed.
     */
    private static String getTameStatus(ShikigamiType selected) {
        boolean tamed = switch (selected) {
            case DIVINE_WOLVES, RABBIT_ESCAPE -> true;
            case ELECTRIC_PHANTOM -> ClientTenShadowsState.hasElectricPhantom();
            case TOAD -> ClientTenShadowsState.hasToad();
            case RESTORATION_HORSE -> ClientTenShadowsState.hasRestorationSteed();
            case RAGING_HOGLIN -> ClientTenShadowsState.hasRagingHoglin();
            case KURAYAMI -> ClientTenShadowsState.hasKurayami();
            default -> false;
        };
        return tamed ? "§aTamed" : "§cUntamed";
    }

    /**
     * True when the player has any technique besides Ten Shadows and Six Eyes; it gates the Six
     * Eyes page swap and the swap hint.
     */
    private static boolean hasSecondCursedTechnique() {
        return ClientTenShadowsState.hasExtinguishment()
                || ClientTenShadowsState.hasSugarManipulation()
                || ClientTenShadowsState.hasPainkillers()
                || ClientTenShadowsState.hasBoogieWoogie()
                || ClientTenShadowsState.hasProjectionSorcery()
                || ClientTenShadowsState.hasInfinity()
                || ClientTenShadowsState.hasStarRage()
                || ClientTenShadowsState.hasMythicalBeastAmber()
                || ClientTenShadowsState.hasSoulDismantle()
                || ClientTenShadowsState.hasParalysingGaze()
                || ClientTenShadowsState.hasMissileFists()
                || ClientTenShadowsState.hasBlackSparksChosen()
                || ClientTenShadowsState.hasExplosiveFlesh();
    }

    /**
     * Records a local cooldown end as the current game time plus ticks; Math.max keeps a longer
     * timer already running from being cut short. Example: at game time 1000, "boogie" with 20
     * gives 1020. Unknown keys, zero or negative ticks, and a missing level are ignored.
     */
    private static void startLocalCooldown(String key, int ticks) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.level == null || ticks <= 0) return;
        long end = minecraft.level.getGameTime() + ticks;
        switch (key) {
            case "boogie" -> localBoogieCooldownEnd = Math.max(localBoogieCooldownEnd, end);
            case "projection_target" -> localProjectionTargetCooldownEnd = Math.max(localProjectionTargetCooldownEnd, end);
            case "projection_frame" -> localProjectionFramePunchCooldownEnd = Math.max(localProjectionFramePunchCooldownEnd, end);
            case "soul_dismantle" -> localSoulDismantleCooldownEnd = Math.max(localSoulDismantleCooldownEnd, end);
            case "star_black_hole" -> localStarRageBlackHoleCooldownEnd = Math.max(localStarRageBlackHoleCooldownEnd, end);
            case "black_sparks" -> localBlackSparksCooldownEnd = Math.max(localBlackSparksCooldownEnd, end);
            case "missile_jab" -> localMissileJabCooldownEnd = Math.max(localMissileJabCooldownEnd, end);
            case "missile_hook" -> localMissileHookCooldownEnd = Math.max(localMissileHookCooldownEnd, end);
            case "missile_uppercut" -> localMissileUppercutCooldownEnd = Math.max(localMissileUppercutCooldownEnd, end);
            case "missile_barrage" -> localMissileBarrageCooldownEnd = Math.max(localMissileBarrageCooldownEnd, end);
            case "amber" -> localAmberCooldownEnd = Math.max(localAmberCooldownEnd, end);
            case "explosive_throw" -> localExplosiveFleshThrowCooldownEnd = Math.max(localExplosiveFleshThrowCooldownEnd, end);
            case "explosive_boom" -> localExplosiveFleshBoomCooldownEnd = Math.max(localExplosiveFleshBoomCooldownEnd, end);
            default -> {
            }
        }
    }

    /**
     * Remaining ticks for a local cooldown, never below zero. Example: an end of 1020 read at game
     * time 1010 gives 10, which formatCooldown shows as "0.5s"; unknown keys give 0, shown as
     * "Ready".
     */
    private static int getLocalCooldownTicks(String key) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.level == null) return 0;
        long end = switch (key) {
            case "boogie" -> localBoogieCooldownEnd;
            case "projection_target" -> localProjectionTargetCooldownEnd;
            case "projection_frame" -> localProjectionFramePunchCooldownEnd;
            case "soul_dismantle" -> localSoulDismantleCooldownEnd;
            case "star_black_hole" -> localStarRageBlackHoleCooldownEnd;
            case "black_sparks" -> localBlackSparksCooldownEnd;
            case "missile_jab" -> localMissileJabCooldownEnd;
            case "missile_hook" -> localMissileHookCooldownEnd;
            case "missile_uppercut" -> localMissileUppercutCooldownEnd;
            case "missile_barrage" -> localMissileBarrageCooldownEnd;
            case "amber" -> localAmberCooldownEnd;
            case "explosive_throw" -> localExplosiveFleshThrowCooldownEnd;
            case "explosive_boom" -> localExplosiveFleshBoomCooldownEnd;
            default -> 0L;
        };
        return (int) Math.max(0L, end - minecraft.level.getGameTime());
    }

    /**
     * Sweeps for a living entity along the look ray, inside a box widened by 1.55, up to the first
     * block in the way, so nothing behind a wall is targeted.
     */
    private static LivingEntity findLookTarget(Player player, double distance) {
        if (player == null) return null;
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        // The ray stops at the first solid block collider, while fluids are ignored, so its end
        // point caps the entity search.
        HitResult blockHit = player.level().clip(new ClipContext(
                start,
                start.add(look.scale(distance)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // End of the search: the block hit point, or the full distance along the look vector when
        // nothing solid is in range.
        Vec3 end = blockHit.getLocation();
        // The search box covers the player's box swept along the ray and widened by 1.55 on every
        // side, so only entities near the ray are tested.
        AABB searchBox = player.getBoundingBox()
                .expandTowards(end.subtract(start))
                .inflate(1.55D);
        // Among living, alive entities other than the player whose hitboxes the ray crosses, the
        // closest within the squared ray length is returned, so a mob behind the stopping block is
        // not picked.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player,
                start,
                end,
                searchBox,
                entity -> entity instanceof LivingEntity && entity != player && entity.isAlive(),
                start.distanceToSqr(end)
        );
        if (entityHit != null && entityHit.getEntity() instanceof LivingEntity living) {
            return living;
        }
        if (blockHit.getType() == HitResult.Type.ENTITY
                && blockHit instanceof EntityHitResult entityHitResult
                && entityHitResult.getEntity() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    /**
     * Draws the projection speed label and a 1 pixel outlined bar at least 80 pixels wide.
     * Example: width 158 at 40% fills round(63.2) = 63 pixels. A red marker appears at the right
     * end once the value reaches 50%.
     */
    private static void drawProjectionProgressBar(GuiGraphics graphics, Font font, int x, int y, int percent, int width) {
        int clamped = Math.max(0, Math.min(100, percent));
        int barWidth = Math.max(80, width);
        int barHeight = 5;
        int fill = (int) Math.round((barWidth * (clamped / 100.0D)));
        drawHudText(graphics, font, "§bProjection Speed §f" + clamped + "%", x, y, 0xFFFFFF);
        y += 10;
        graphics.fill(x, y, x + barWidth, y + 1, 0xAA66E7FF);
        graphics.fill(x, y + barHeight, x + barWidth, y + barHeight + 1, 0xAA66E7FF);
        graphics.fill(x, y, x + 1, y + barHeight + 1, 0xAA66E7FF);
        graphics.fill(x + barWidth - 1, y, x + barWidth, y + barHeight + 1, 0xAA66E7FF);
        // The fill starts inside the outline at x + 1 and is drawn only when the value gives at
        // least one pixel.
        if (fill > 0) {
            graphics.fill(x + 1, y + 1, x + Math.max(1, fill), y + barHeight, 0xDD66E7FF);
        }
        if (clamped >= 50) {
            graphics.fill(x + barWidth - 2, y - 1, x + barWidth, y + barHeight + 2, 0xFFFF3030);
        }
    }

    /**
     * Same layout as the projection bar, with a caller-given label and fill colour, and a yellow
     * end marker shown only at 100%.
     */
    private static void drawTechniqueProgressBar(GuiGraphics graphics, Font font, int x, int y, String label, int percent, int width, int fillColor) {
        int clamped = Math.max(0, Math.min(100, percent));
        int barWidth = Math.max(80, width);
        int barHeight = 5;
        int fill = (int) Math.round((barWidth * (clamped / 100.0D)));
        drawHudText(graphics, font, label + " §f" + clamped + "%", x, y, 0xFFFFFF);
        y += 10;
        graphics.fill(x, y, x + barWidth, y + 1, 0xAA884455);
        graphics.fill(x, y + barHeight, x + barWidth, y + barHeight + 1, 0xAA884455);
        graphics.fill(x, y, x + 1, y + barHeight + 1, 0xAA884455);
        graphics.fill(x + barWidth - 1, y, x + barWidth, y + barHeight + 1, 0xAA884455);
        if (fill > 0) {
            graphics.fill(x + 1, y + 1, x + Math.max(1, fill), y + barHeight, fillColor);
        }
        if (clamped >= 100) {
            graphics.fill(x + barWidth - 2, y - 1, x + barWidth, y + barHeight + 2, 0xFFFFE066);
        }
    }

    private static void drawHudText(GuiGraphics graphics, Font font, String text, int x, int y, int color) {
        graphics.drawString(font, Component.literal(text), x, y, color, true);
    }

    /**
     * Converts ticks to seconds at 20 ticks per second with one decimal, for example 30 ticks
     * gives "1.5s"; zero or less gives "Ready".
     */
    private static String formatCooldown(int ticks) {
        return ticks > 0 ? String.format("%.1fs", ticks / 20.0f) : "Ready";
    }

    /**
     * Lists the player's owned, living summons near them, each type searched within its own box
     * inflation (96 to 320 blocks), and joins them with " + ", or returns "None".
     */
    private static String getActiveSummonText(Minecraft minecraft) {
        List<String> active = new ArrayList<>();

        List<DivineDogEntity> dogs = minecraft.level.getEntitiesOfClass(
                DivineDogEntity.class,
                minecraft.player.getBoundingBox().inflate(160.0D),
                dog -> dog.isAlive() && dog.isOwnedByPlayer(minecraft.player)
        );
        if (!dogs.isEmpty()) {
            // The wolf entry is named Totality when any one of the dogs has that variant, and
            // lists every dog's health.
            boolean totality = dogs.stream().anyMatch(dog -> dog.getDogVariant() == DivineDogVariant.TOTALITY);
            active.add((totality ? "Wolf: Totality" : "Divine Wolves") + " [" + dogs.stream().map(ClientForgeEvents::hp).collect(Collectors.joining(", ")) + "]");
        }

        List<RabbitEscapeEntity> rabbits = minecraft.level.getEntitiesOfClass(
                RabbitEscapeEntity.class,
                minecraft.player.getBoundingBox().inflate(96.0D),
                rabbit -> rabbit.isAlive() && rabbit.isOwnedByPlayer(minecraft.player)
        );
        // Rabbits are shown as a count and an average health.
        if (!rabbits.isEmpty()) active.add("Rabbit Escape x" + rabbits.size() + " [avg " + avgHp(rabbits) + "]");

        List<ElectricPhantomEntity> phantoms = minecraft.level.getEntitiesOfClass(
                ElectricPhantomEntity.class,
                minecraft.player.getBoundingBox().inflate(160.0D),
                phantom -> phantom.isAlive() && phantom.isOwnedByPlayer(minecraft.player)
        );
        if (!phantoms.isEmpty()) {
            // Phantom entries take their tamed label from the first phantom found but list every
            // phantom's health; toad, horse, hoglin and Kurayami entries show only the first one
            // found.
            active.add((phantoms.get(0).isTamedPhantom() ? "Electric Phantom" : "Untamed Phantom") + " [" + phantoms.stream().map(ClientForgeEvents::hp).collect(Collectors.joining(", ")) + "]");
        }

        List<ToadEntity> toads = minecraft.level.getEntitiesOfClass(
                ToadEntity.class,
                minecraft.player.getBoundingBox().inflate(128.0D),
                toad -> toad.isAlive() && toad.isOwnedByPlayer(minecraft.player)
        );
        if (!toads.isEmpty()) active.add((toads.get(0).isTamedToad() ? "Toad" : "Untamed Toad") + " [" + hp(toads.get(0)) + "] [Stored " + toads.get(0).getStoredCount() + "]");

        List<RestorationHorseEntity> horses = minecraft.level.getEntitiesOfClass(
                RestorationHorseEntity.class,
                minecraft.player.getBoundingBox().inflate(128.0D),
                horse -> horse.isAlive() && horse.isOwnedByPlayer(minecraft.player)
        );
        if (!horses.isEmpty()) active.add((horses.get(0).isTamedSteed() ? "Restoration Steed" : "Untamed Steed") + " [" + hp(horses.get(0)) + "]");

        List<RagingHoglinEntity> hoglins = minecraft.level.getEntitiesOfClass(
                RagingHoglinEntity.class,
                minecraft.player.getBoundingBox().inflate(160.0D),
                hoglin -> hoglin.isAlive() && hoglin.isOwnedByPlayer(minecraft.player)
        );
        if (!hoglins.isEmpty()) active.add((hoglins.get(0).isTamedHoglin() ? "Raging Hoglin" : "Untamed Hoglin") + " [" + hp(hoglins.get(0)) + "]");

        List<KurayamiEntity> kurayamis = minecraft.level.getEntitiesOfClass(
                KurayamiEntity.class,
                minecraft.player.getBoundingBox().inflate(320.0D),
                kurayami -> kurayami.isAlive() && kurayami.isOwnedByPlayer(minecraft.player)
        );
        if (!kurayamis.isEmpty()) active.add((kurayamis.get(0).isTamedKurayami() ? "Kurayami" : "Untamed Kurayami") + " [" + hp(kurayamis.get(0)) + "]");

        return active.isEmpty() ? "None" : String.join(" + ", active);
    }

    /**
     * Health and max health rounded to whole numbers, for example 13.6 of 20 gives "14/20".
     */
    private static String hp(LivingEntity entity) {
        return Math.round(entity.getHealth()) + "/" + Math.round(entity.getMaxHealth());
    }

    /**
     * Mean health over mean max health, each rounded. Example: healths 4 and 5 with max 6 each
     * give 4.5, rounded to 5, so "5/6".
     */
    private static String avgHp(List<? extends LivingEntity> entities) {
        if (entities.isEmpty()) return "0/0";
        double hp = 0.0D;
        double max = 0.0D;
        for (LivingEntity entity : entities) {
            hp += entity.getHealth();
            max += entity.getMaxHealth();
        }
        return Math.round(hp / entities.size()) + "/" + Math.round(max / entities.size());
    }
}
