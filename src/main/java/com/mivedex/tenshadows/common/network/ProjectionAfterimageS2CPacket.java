/*
 * Tells the client to capture an afterimage of the entity with the given id. The id is passed to
 * ProjectionAfterimageRenderer.capture on the client work queue.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.client.ProjectionAfterimageRenderer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class ProjectionAfterimageS2CPacket {
    /**
     * Entity id as the server assigns it. It is sent as a plain int and not checked against any
     * entity in this class.
     */
    private final int entityId;

    public ProjectionAfterimageS2CPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(ProjectionAfterimageS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.entityId);
    }

    public static ProjectionAfterimageS2CPacket decode(FriendlyByteBuf buffer) {
        return new ProjectionAfterimageS2CPacket(buffer.readInt());
    }

    public static void handle(ProjectionAfterimageS2CPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> ProjectionAfterimageRenderer.capture(packet.entityId));
        context.setPacketHandled(true);
    }
}
