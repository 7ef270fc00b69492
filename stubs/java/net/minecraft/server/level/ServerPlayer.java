// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server's player; chat and action-bar messages and stats are recorded and logged.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.player.Player;
import standin.Log;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final List<String> messages = new ArrayList<>();
    private final Map<String, Integer> stats = new LinkedHashMap<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
    }

    /** A player with the offline-mode UUID for the name, as a vanilla server without accounts makes it. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        String line = (overlay ? "actionbar " : "chat ") + getScoreboardName() + ": " + message.getString();
        messages.add(line);
        Log.event(line);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    /** Every chat and action-bar line this player received, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        int total = stats.merge(stat.toString(), amount, Integer::sum);
        Log.event("stat " + getScoreboardName() + " " + stat + " " + total);
    }
}
