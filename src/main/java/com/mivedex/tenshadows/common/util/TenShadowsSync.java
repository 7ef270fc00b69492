/*
 * Sends a server player's Ten Shadows capability state to that player's own client as one packet.
 * The packet carries the unlock flags, progress values read from other manager classes, the
 * selected and active shikigami, each cooldown as ticks left, and soul and max soul. Nothing is
 * sent when the player or the network channel is null, or when the player has no capability.
 * Callers invoke sync after they change the capability, so the client shows the new state.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.network.ModNetwork;
import com.mivedex.tenshadows.common.network.SyncTenShadowsDataS2CPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public class TenShadowsSync {

    public static void sync(ServerPlayer player) {
        // The channel is a static field that can still be null. Calling send on it would throw, so
        // the snapshot is skipped instead.
        if (player == null || ModNetwork.CHANNEL == null) return;

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            // The game time is read once, so every cooldown in the packet is measured against the
            // same tick.
            long now = player.serverLevel().getGameTime();

            // The packet's fields are all positional booleans and ints, so this argument order
            // must match the constructor's parameter order; two swapped flags would still compile.
            // PLAYER.with(player) sends the packet to this one client only.
            ModNetwork.CHANNEL.send(
                    new SyncTenShadowsDataS2CPacket(
                            data.hasTenShadows(),
                            data.hasWolfTotality(),
                            data.hasElectricPhantom(),
                            data.hasToad(),
                            data.hasRestorationSteed(),
                            data.hasRagingHoglin(),
                            data.hasKurayami(),
                            data.hasExtinguishment(),
                            data.hasSugarManipulation(),
                            data.hasPainkillers(),
                            data.hasBoogieWoogie(),
                            data.hasProjectionSorcery(),
                            data.hasExplosiveFlesh(),
                            data.hasInfinity(),
                            data.hasSixEyes(),
                            data.hasStarRage(),
                            data.hasMythicalBeastAmber(),
                            data.hasSoulDismantle(),
                            data.hasParalysingGaze(),
                            data.hasMissileFists(),
                            data.hasBlackSparksChosen(),
                            ProjectionSorceryManager.getSpeedProgress(player),
                            StarRageManager.getProgress(player),
                            MythicalBeastAmberManager.isActive(player),
                            data.getSelectedShikigami(),
                            data.getActiveShikigami(),

                            remaining(data.getNextWolfSummonTick(), now),
                            remaining(data.getNextRabbitEscapeTick(), now),
                            remaining(data.getNextElectricPhantomTick(), now),
                            remaining(data.getNextElectricPursuitTick(), now),
                            remaining(data.getNextToadPullTick(), now),
                            remaining(data.getNextToadSlamTick(), now),
                            remaining(data.getNextHoglinChargeTick(), now),
                            remaining(data.getNextJacobsLadderTick(), now),
                            remaining(data.getNextUndyingTick(), now),
                            remaining(data.getNextSugarCakeTick(), now),
                            remaining(data.getNextSugarSpikeTick(), now),
                            SoulManager.getSoul(player),
                            SoulManager.getMaxSoul(player)
                    ),
                    PacketDistributor.PLAYER.with(player)
            );
        });
    }

    /**
     * Turns an absolute end tick into ticks left, floored at zero: end 1200 at now 1150 gives 50,
     * and end 1000 at now 1150 gives 0. The result is cast to int, so a gap larger than the int
     * range would wrap.
     */
    private static int remaining(long endTick, long now) {
        return (int) Math.max(0L, endTick - now);
    }
}
