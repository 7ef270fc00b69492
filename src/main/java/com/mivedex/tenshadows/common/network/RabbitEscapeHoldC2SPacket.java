/*
 * Relays a boolean hold state to RabbitEscapeManager for the sending player: true calls
 * startHolding and false calls stopHolding.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.common.util.KurayamiManager;
import com.mivedex.tenshadows.common.util.ProjectionSorceryManager;
import com.mivedex.tenshadows.common.util.RabbitEscapeManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class RabbitEscapeHoldC2SPacket {
    /**
     * The whole payload is this one boolean, which writeBoolean writes as a single byte.
     */
    private final boolean holding;

    public RabbitEscapeHoldC2SPacket(boolean holding) {
        this.holding = holding;
    }

    public static void encode(RabbitEscapeHoldC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.holding);
    }

    public static RabbitEscapeHoldC2SPacket decode(FriendlyByteBuf buffer) {
        return new RabbitEscapeHoldC2SPacket(buffer.readBoolean());
    }

    public static void handle(RabbitEscapeHoldC2SPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }

        // This check applies to both values, so a false sent while the player is locked or frozen
        // is dropped, and stopHolding is not called from here.
        if (KurayamiManager.isLocked(player) || ProjectionSorceryManager.isFrozen(player)) {
            return;
        }

        if (packet.holding) {
            RabbitEscapeManager.startHolding(player);
        } else {
            RabbitEscapeManager.stopHolding(player);
        }
    }
}
