// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's view of the server level; players appear as their client mirrors.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private final Map<ServerPlayer, AbstractClientPlayer> mirrors = new HashMap<>();

    /**
     * Minecraft's ClientLevel is filled from network packets. This stub reads blocks, game time
     * and entities straight from the server level. A player's client copy is made on demand, by
     * tick, players or getAllEntities.
     */
    public ClientLevel(ServerLevel server) {
        super(true);
        this.server = server;
    }

    /** Makes the local player, a mirror of this server player. */
    public LocalPlayer joinLocal(ServerPlayer source) {
        LocalPlayer local = new LocalPlayer(this, source.getGameProfile());
        local.mirror(source);
        mirrors.put(source, local);
        return local;
    }

    /** One client tick: every player's mirror follows its server player; mirrors of players gone are dropped. */
    public void tick() {
        mirrors.keySet().retainAll(server.players());
        for (ServerPlayer player : server.players()) {
            mirrorOf(player).mirror(player);
        }
    }

    private AbstractClientPlayer mirrorOf(ServerPlayer player) {
        return mirrors.computeIfAbsent(player, p -> {
            RemotePlayer remote = new RemotePlayer(this, p.getGameProfile());
            remote.mirror(p);
            return remote;
        });
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        List<Entity> entities = new ArrayList<>();
        for (Entity entity : server.getAllEntities()) {
            entities.add(entity instanceof ServerPlayer player ? mirrorOf(player) : entity);
        }
        return entities;
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (ServerPlayer player : server.players()) {
            players.add(mirrorOf(player));
        }
        return players;
    }

    @Override
    protected BlockState getBlockState(int x, int y, int z) {
        return server.getBlockState(new BlockPos(x, y, z));
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }
}
