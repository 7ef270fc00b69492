// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent: a boss bar shown to a set of players; changes are logged.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;
import standin.Log;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void setName(Component name) {
        // Names are compared by their text, so a change of style alone is not logged; Minecraft
        // compares the components themselves.
        boolean changed = !name.getString().equals(getName().getString());
        super.setName(name);
        if (changed) {
            log("name");
        }
    }

    @Override
    public void setProgress(float progress) {
        if (progress != getProgress()) {
            super.setProgress(progress);
            log("progress");
        }
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            Log.event("bossbar show " + player.getScoreboardName() + " \"" + getName().getString() + "\" " + fmt(getProgress()));
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            Log.event("bossbar hide " + player.getScoreboardName() + " \"" + getName().getString() + "\"");
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            removePlayer(player);
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    private void log(String what) {
        if (!players.isEmpty()) {
            Log.event("bossbar " + what + " \"" + getName().getString() + "\" " + fmt(getProgress()));
        }
    }

    private static String fmt(float v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
