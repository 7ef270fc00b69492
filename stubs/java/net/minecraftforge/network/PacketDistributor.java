// Stand-in for Forge's net.minecraftforge.network.PacketDistributor: where a message goes (to the server, or to one player).
package net.minecraftforge.network;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(PacketFlow.CLIENTBOUND);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(PacketFlow.SERVERBOUND);

    private final PacketFlow flow;

    private PacketDistributor(PacketFlow flow) {
        this.flow = flow;
    }

    public PacketTarget with(T arg) {
        return new PacketTarget(flow, (ServerPlayer) arg);
    }

    public PacketTarget noArg() {
        return new PacketTarget(flow, null);
    }

    /** flow is the direction the message travels; player is the receiving client's player for CLIENTBOUND. */
    public record PacketTarget(PacketFlow flow, @Nullable ServerPlayer player) {
    }
}
