/*
 * Forwards a raw key number from the client to ProjectionSorceryManager.keyPress for the sending
 * player.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.common.util.ProjectionSorceryManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class ProjectionKeyPressC2SPacket {
    private final int key;

    public ProjectionKeyPressC2SPacket(int key) {
        this.key = key;
    }

    public static void encode(ProjectionKeyPressC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.key);
    }

    public static ProjectionKeyPressC2SPacket decode(FriendlyByteBuf buffer) {
        return new ProjectionKeyPressC2SPacket(buffer.readInt());
    }

    /**
     * Unlike the cycle, rabbit-escape and phantom-command handlers, this one checks no Kurayami
     * lock or frozen state, and any int reaches keyPress unchanged. A missing sender ends the
     * call.
     */
    public static void handle(ProjectionKeyPressC2SPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }

        ProjectionSorceryManager.keyPress(player, packet.key);
    }
}
