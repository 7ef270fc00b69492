/*
 * Tells the client to open ConfiscationChoiceScreen with an int mask chosen by the server. The
 * mask passes through unchanged and is interpreted only by the screen.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.client.ConfiscationChoiceScreen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class OpenConfiscationScreenS2CPacket {
    private final int mask;

    public OpenConfiscationScreenS2CPacket(int mask) {
        this.mask = mask;
    }

    public static void encode(OpenConfiscationScreenS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.mask);
    }

    public static OpenConfiscationScreenS2CPacket decode(FriendlyByteBuf buffer) {
        return new OpenConfiscationScreenS2CPacket(buffer.readInt());
    }

    public static void handle(OpenConfiscationScreenS2CPacket packet, CustomPayloadEvent.Context context) {
        // The screen opens through enqueueWork, so it runs as queued work on the client's main
        // thread rather than inside the packet callback.
        context.enqueueWork(() -> ConfiscationChoiceScreen.open(packet.mask));
        context.setPacketHandled(true);
    }
}
