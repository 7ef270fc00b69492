/*
 * Carries two flags from server to client and, on receipt, hands them to
 * ClientBlackFlashEffects.trigger on the client's work queue. The channel writes the message with
 * encode, rebuilds it with decode and then calls handle.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.client.ClientBlackFlashEffects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class BlackFlashImpactS2CPacket {
    private final boolean kill;
    private final boolean zonedInReward;

    /**
     * Single-flag form: zonedInReward is false.
     */
    public BlackFlashImpactS2CPacket(boolean kill) {
        this(kill, false);
    }

    public BlackFlashImpactS2CPacket(boolean kill, boolean zonedInReward) {
        this.kill = kill;
        this.zonedInReward = zonedInReward;
    }

    public static void encode(BlackFlashImpactS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.kill);
        buffer.writeBoolean(packet.zonedInReward);
    }

    /**
     * Java evaluates arguments left to right, so the first boolean read becomes kill and the
     * second zonedInReward, which matches the order encode writes them.
     */
    public static BlackFlashImpactS2CPacket decode(FriendlyByteBuf buffer) {
        return new BlackFlashImpactS2CPacket(buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(BlackFlashImpactS2CPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> ClientBlackFlashEffects.trigger(packet.kill, packet.zonedInReward));
        context.setPacketHandled(true);
    }
}
