// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the online players; add, remove, look up, broadcast.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Logs the player in: into the list and its level (the host logs and fires PlayerLoggedInEvent). */
    public void add(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        player.serverLevel().addNewPlayer(player);
    }

    /** Logs the player out: out of the list, and removed from its level (capabilities invalidated). */
    public void remove(ServerPlayer player) {
        // Posts no PlayerLoggedOutEvent, which Forge fires at the start of PlayerList.remove.
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** A snapshot of the online players. */
    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }
}
