/*
 * Keeps a purple boss bar for each player that tracks the health of one owned but untamed entity
 * near them, chosen from five entity types in a fixed order of precedence. tick is meant to run
 * repeatedly per player: it looks up a target, creates or updates that player's bar, and calls
 * remove when no target is found. Bars are stored in a static map keyed by player UUID, so each
 * player has at most one.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.entity.RagingHoglinEntity;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.entity.ToadEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public class SubjugationBossBarManager {
    /**
     * Added to each side of the player's bounding box, so the search area is a cube, not a sphere.
     */
    private static final double SEARCH_RADIUS = 360.0D;

    private static final Map<UUID, ServerBossEvent> BARS = new HashMap<>();

    public static void tick(ServerPlayer player) {
        LivingEntity target = findSubjugationTarget(player);

        if (target == null || !target.isAlive()) {
            remove(player);
            return;
        }

        // The bar is created only the first time for a player; later calls reuse it, and the name
        // set inside the lambda is overwritten below anyway.
        ServerBossEvent bar = BARS.computeIfAbsent(player.getUUID(), id -> {
            ServerBossEvent created = new ServerBossEvent(
                    Component.literal("Subjugation: " + target.getName().getString()),
                    BossEvent.BossBarColor.PURPLE,
                    BossEvent.BossBarOverlay.PROGRESS
            );

            // Turns off the screen darkening, world fog and boss music that boss bars can trigger.
            created.setDarkenScreen(false);
            created.setCreateWorldFog(false);
            created.setPlayBossMusic(false);
            created.addPlayer(player);

            return created;
        });

        // The name is set again on every tick because the same bar is kept when the target changes
        // to a different entity.
        bar.setName(Component.literal("Subjugation: " + target.getName().getString()));
        // Health as a fraction of max health, kept in 0..1; for example, 15 of 20 gives 0.75. Max
        // health below 1 is treated as 1.
        bar.setProgress(Math.max(0.0F, Math.min(1.0F, target.getHealth() / Math.max(1.0F, target.getMaxHealth()))));

        // Re-adds the player if the bar no longer lists them, so the bar is shown again for the
        // player passed in.
        if (!bar.getPlayers().contains(player)) {
            bar.addPlayer(player);
        }
    }

    public static void remove(ServerPlayer player) {
        // Removing the map entry means the next found target gets a newly created bar.
        ServerBossEvent bar = BARS.remove(player.getUUID());

        if (bar != null) {
            bar.removeAllPlayers();
        }
    }

    /**
     * Types are checked in a fixed order: kurayami, then raging hoglin, restoration horse, toad
     * and electric phantom. The first type with any match wins, and only the first entity in that
     * type's result list is returned.
     */
    private static LivingEntity findSubjugationTarget(ServerPlayer player) {
        AABB area = player.getBoundingBox().inflate(SEARCH_RADIUS);

        List<KurayamiEntity> kurayamis = player.serverLevel().getEntitiesOfClass(
                KurayamiEntity.class,
                area,
                entity -> entity.isAlive()
                        && entity.isOwnedByPlayer(player)
                        && !entity.isTamedKurayami()
        );

        if (!kurayamis.isEmpty()) {
            return kurayamis.get(0);
        }

        List<RagingHoglinEntity> hoglins = player.serverLevel().getEntitiesOfClass(
                RagingHoglinEntity.class,
                area,
                entity -> entity.isAlive()
                        && entity.isOwnedByPlayer(player)
                        && !entity.isTamedHoglin()
        );

        if (!hoglins.isEmpty()) {
            return hoglins.get(0);
        }

        List<RestorationHorseEntity> horses = player.serverLevel().getEntitiesOfClass(
                RestorationHorseEntity.class,
                area,
                entity -> entity.isAlive()
                        && entity.isOwnedByPlayer(player)
                        && !entity.isTamedSteed()
        );

        if (!horses.isEmpty()) {
            return horses.get(0);
        }

        List<ToadEntity> toads = player.serverLevel().getEntitiesOfClass(
                ToadEntity.class,
                area,
                entity -> entity.isAlive()
                        && entity.isOwnedByPlayer(player)
                        && !entity.isTamedToad()
        );

        if (!toads.isEmpty()) {
            return toads.get(0);
        }

        List<ElectricPhantomEntity> phantoms = player.serverLevel().getEntitiesOfClass(
                ElectricPhantomEntity.class,
                area,
                entity -> entity.isAlive()
                        && entity.isOwnedByPlayer(player)
                        && !entity.isTamedPhantom()
        );

        if (!phantoms.isEmpty()) {
            return phantoms.get(0);
        }

        return null;
    }
}
