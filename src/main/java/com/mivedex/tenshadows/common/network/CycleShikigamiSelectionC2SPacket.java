/*
 * Moves a player's selected shikigami one step through ShikigamiType when the client asks. The
 * handler reads the stored index from the TEN_SHADOWS capability. ShikigamiType.cycle picks the
 * neighbour in the requested direction. The handler stores the new index and pushes the change
 * back to the client with TenShadowsSync.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.util.KurayamiManager;
import com.mivedex.tenshadows.common.util.ProjectionSorceryManager;
import com.mivedex.tenshadows.common.util.ShikigamiType;
import com.mivedex.tenshadows.common.util.TenShadowsSync;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class CycleShikigamiSelectionC2SPacket {
    private final int direction;

    public CycleShikigamiSelectionC2SPacket(int direction) {
        this.direction = direction;
    }

    public static void encode(CycleShikigamiSelectionC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.direction);
    }

    public static CycleShikigamiSelectionC2SPacket decode(FriendlyByteBuf buffer) {
        return new CycleShikigamiSelectionC2SPacket(buffer.readInt());
    }

    public static void handle(CycleShikigamiSelectionC2SPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }

        // While the player is locked by Kurayami or frozen by Projection Sorcery, the request is
        // dropped and the selection stays unchanged.
        if (KurayamiManager.isLocked(player) || ProjectionSorceryManager.isFrozen(player)) {
            return;
        }

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            ShikigamiType current = ShikigamiType.byIndex(data.getSelectedShikigami());
            ShikigamiType next = ShikigamiType.cycle(current, packet.direction);
            data.setSelectedShikigami(next.getIndex());
            // Sync runs after the store, so the client receives the updated index. If the player
            // has no capability, neither the store nor the sync happens.
            TenShadowsSync.sync(player);
        });
    }
}
