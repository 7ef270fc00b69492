// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the overworld on the server; holds and ticks the entities, logs particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import standin.Log;

/**
 * Keeps entities by id and by UUID in step, logging spawns, removals and particles; a tick
 * advances only game time and entities, with none of Minecraft's weather, block or chunk ticking.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public BlockPos getSharedSpawnPos() {
        // A fixed spawn point; Minecraft reads it from the level's saved data.
        return new BlockPos(0, SURFACE_Y, 0);
    }

    // ---- entities ----

    /** Every entity in the level (players included), in the order they were added. */
    @Override
    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    @Override
    public List<ServerPlayer> players() {
        return new ArrayList<>(players);
    }

    @Nullable
    @Override
    public Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    @Nullable
    @Override
    public Player getPlayerByUUID(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Adds the entity to the world (refused if removed or its UUID is taken) and logs the spawn. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        // No EntityJoinLevelEvent is posted, so nothing can cancel the join as Forge allows.
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID()) || entitiesById.containsKey(entity.getId())) {
            return false;
        }
        entity.setLevel(this);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        Log.event("spawn " + entity.getId() + " " + entity.getType() + " at " + fmt(entity.getX()) + " " + fmt(entity.getY()) + " " + fmt(entity.getZ()));
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        entitiesById.put(player.getId(), player);
        entitiesByUuid.put(player.getUUID(), player);
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        if (entitiesById.get(entity.getId()) != entity) {
            return;
        }
        entitiesById.remove(entity.getId());
        if (entitiesByUuid.get(entity.getUUID()) == entity) {
            entitiesByUuid.remove(entity.getUUID());
        }
        if (entity instanceof ServerPlayer player) {
            players.remove(player);
        }
        Log.event("removed " + entity.getId() + " " + entity.getType() + " " + entity.getRemovalReason().name().toLowerCase(Locale.ROOT));
    }

    // ---- ticking ----

    /** One game tick: game time +1, then every entity that is not riding ticks (its passengers after it). */
    public void tick() {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) {
                continue;
            }
            entity.tick();
            tickPassengers(entity);
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
                passenger.stopRiding();
                continue;
            }
            passenger.rideTick();
            tickPassengers(passenger);
        }
    }

    // ---- effects ----

    /** Logs the particles; returns how many players could see them (all players in the level). */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        Log.event("particles " + particle + " x" + count + " at " + fmt(x) + " " + fmt(y) + " " + fmt(z));
        // Minecraft counts only players it actually sent to, those within 32 blocks.
        return players.size();
    }
}
