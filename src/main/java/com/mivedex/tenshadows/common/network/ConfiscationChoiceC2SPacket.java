/*
 * Sends a technique id picked on the client to the server, where the sending player's technique
 * with that id is removed through ConfiscationManager.removeTechnique.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.common.util.ConfiscationManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class ConfiscationChoiceC2SPacket {
    private final int techniqueId;

    public ConfiscationChoiceC2SPacket(int techniqueId) {
        this.techniqueId = techniqueId;
    }

    public static void encode(ConfiscationChoiceC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.techniqueId);
    }

    public static ConfiscationChoiceC2SPacket decode(FriendlyByteBuf buffer) {
        return new ConfiscationChoiceC2SPacket(buffer.readInt());
    }

    /**
     * The message is marked handled even when there is no sending player and nothing is removed.
     */
    public static void handle(ConfiscationChoiceC2SPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player != null) {
            ConfiscationManager.removeTechnique(player, packet.techniqueId);
        }
        context.setPacketHandled(true);
    }
}
