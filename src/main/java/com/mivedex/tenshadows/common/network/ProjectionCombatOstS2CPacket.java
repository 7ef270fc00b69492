/*
 * Sends the client the entity id of a projection combat target. The handler stores it with
 * KurayamiOstManager.setProjectionCombatTargetId on the client work queue.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.client.KurayamiOstManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class ProjectionCombatOstS2CPacket {
    private final int targetEntityId;

    public ProjectionCombatOstS2CPacket(int targetEntityId) {
        this.targetEntityId = targetEntityId;
    }

    public static void encode(ProjectionCombatOstS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.targetEntityId);
    }

    public static ProjectionCombatOstS2CPacket decode(FriendlyByteBuf buffer) {
        return new ProjectionCombatOstS2CPacket(buffer.readInt());
    }

    /**
     * The id is stored as received, with no lookup or range check in this class.
     */
    public static void handle(ProjectionCombatOstS2CPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> KurayamiOstManager.setProjectionCombatTargetId(packet.targetEntityId));
        context.setPacketHandled(true);
    }
}
