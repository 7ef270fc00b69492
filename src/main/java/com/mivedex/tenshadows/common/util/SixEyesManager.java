/*
 * Gives players with Six Eyes a periodic readout of nearby living entities. Every 10 ticks it
 * finds them within 48 blocks, nearest first, and replaces each one's custom name with a plate
 * showing technique, nearest cooldown, health and soul, plus a short glow. The entity's own name
 * and its visibility are saved in a shared static map the first time it is marked. tickServer puts
 * them back once the plate's expiry tick has passed, running at most once per overworld game tick,
 * and restore does the same at once for an entity that leaves early. Technique and cooldown text
 * come from the Ten Shadows capability and from other managers' cooldown getters.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.entity.RabbitEscapeEntity;
import com.mivedex.tenshadows.common.entity.RagingHoglinEntity;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.entity.ToadEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class SixEyesManager {
    /**
     * Added to each side of the player's bounding box, so the scan covers a cube rather than a
     * sphere.
     */
    private static final double READ_RANGE = 48.0D;
    /**
     * Ticks a plate and its glow last. This is longer than the 10-tick scan, so an entity still in
     * range is marked again before its plate runs out.
     */
    private static final int NAMEPLATE_LIFETIME_TICKS = 35;
    /**
     * Game tick last handled by tickServer; it starts at -1 so that the first call always runs.
     */
    private static long lastServerTick = -1L;
    /**
     * Keyed by entity UUID and holds the name to put back. It is static, so one map is shared by
     * all levels and players and lives only in memory.
     */
    private static final Map<UUID, MarkedName> MARKED_NAMES = new HashMap<>();

    public static boolean hasSixEyes(ServerPlayer player) {
        // A one-element array, because the lambda cannot assign a local; it stays false when the
        // capability is absent.
        final boolean[] has = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> has[0] = data.hasSixEyes());
        return has[0];
    }

    public static boolean hasSixEyes(LivingEntity entity) {
        // Non-player entities never count as having Six Eyes.
        return entity instanceof ServerPlayer player && hasSixEyes(player);
    }

    public static void compressActiveCooldowns(ServerPlayer player) {
        if (player == null) return;

        // Each is rounded up with at least 1 tick kept: 7 ticks left becomes 4, and 1 tick left
        // stays 1, so a cooldown never becomes ready early by halving.
        ZonedInManager.compressActiveCooldowns(player, player.serverLevel().getGameTime(), 2.0D);
    }

    public static void handlePlayerTick(ServerPlayer player) {
        // Runs only on every tenth tick of the player's own tick counter.
        if (!hasSixEyes(player) || player.tickCount % 10 != 0) return;

        final long now = player.serverLevel().getGameTime();
        // Keeps living, alive entities other than the viewer, sorted nearest first by squared
        // distance.
        final List<LivingEntity> sensed = player.level().getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(READ_RANGE),
                candidate -> candidate != player && candidate.isAlive()
        ).stream()
                .sorted(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(player)))
                .toList();

        for (LivingEntity entity : sensed) {
            final String technique = getTechnique(entity);
            final String health = getHealthText(entity);
            final String soul = getSoulReadout(entity);
            final String plate;
            // Only players with a known technique and the shikigami entity types get the CT and
            // cooldown part; all others show health and soul alone.
            if (technique != null) {
                final String cooldown = getCooldownText(entity, now);
                plate = "§bCT: §f" + technique + " §8| §7" + cooldown
                        + " §8| §cHP §f" + health
                        + " §8| §bSoul §f" + soul;
            } else {
                plate = "§cHP §f" + health + " §8| §bSoul §f" + soul;
            }

            // Marking an entity again before expiry keeps the first saved name and moves the
            // expiry to the later tick.
            markNameplate(entity, plate, now + NAMEPLATE_LIFETIME_TICKS);
            // Glowing lasts as long as the plate; the effect is not ambient, shows no particles
            // and shows its icon.
            entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, NAMEPLATE_LIFETIME_TICKS, 0, false, false, true));
        }
    }

    public static void tickServer(MinecraftServer server) {
        if (server == null || server.overworld() == null) return;

        final long now = server.overworld().getGameTime();
        // Stops a second call in the same game tick, so the expiry sweep runs once per tick.
        if (now == lastServerTick) return;
        lastServerTick = now;

        MARKED_NAMES.entrySet().removeIf(entry -> {
            final MarkedName marked = entry.getValue();
            // An entry stays while now is at or below its expiry tick; with expiry 135 it is
            // restored at tick 136.
            if (now <= marked.expireTick) return false;

            final Entity entity = findEntity(server, entry.getKey());
            // If the entity can no longer be found or is dead, the entry is still dropped without
            // touching its name.
            if (entity instanceof LivingEntity living && living.isAlive()) {
                living.setCustomName(marked.originalName);
                living.setCustomNameVisible(marked.originalVisible);
            }
            return true;
        });
    }

    /**
     * Puts back the saved name at once and forgets the mark, for an entity that leaves before its
     * plate expires (a player logging out), so the readout is not saved as its name.
     */
    public static void restore(Entity entity) {
        // Removing the entry first means a later tickServer sweep cannot restore the name a second
        // time.
        final MarkedName marked = MARKED_NAMES.remove(entity.getUUID());
        if (marked == null) return;
        entity.setCustomName(marked.originalName);
        entity.setCustomNameVisible(marked.originalVisible);
    }

    private static void markNameplate(LivingEntity entity, String text, long expireTick) {
        // computeIfAbsent captures the name only when no entry exists, so the readout written
        // below is never saved as the original on later refreshes. The expireTick given here is
        // used only for a new entry.
        final MarkedName marked = MARKED_NAMES.computeIfAbsent(
                entity.getUUID(),
                uuid -> new MarkedName(entity.getCustomName(), entity.isCustomNameVisible(), expireTick)
        );
        // Keeps whichever expiry is later.
        marked.expireTick = Math.max(marked.expireTick, expireTick);
        entity.setCustomName(Component.literal(text));
        entity.setCustomNameVisible(true);
    }

    private static String getHealthText(LivingEntity entity) {
        // Negative health is shown as 0; for example, 13.5 of 20 reads "13.5/20.0".
        return String.format("%.1f/%.1f", Math.max(0.0F, entity.getHealth()), entity.getMaxHealth());
    }

    private static String getSoulReadout(LivingEntity entity) {
        // Shikigami have no soul and read "No Soul".
        return SoulManager.hasSoul(entity) ? SoulManager.getSoulText(entity) : "No Soul";
    }

    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        // Searches each level in turn and returns the first match, or null if none has the UUID.
        for (ServerLevel level : server.getAllLevels()) {
            final Entity entity = level.getEntity(uuid);
            if (entity != null) return entity;
        }
        return null;
    }

    private static String getTechnique(LivingEntity entity) {
        // For players, the first matching technique in the chain wins, with Ten Shadows checked
        // first and showing the selected shikigami. Six Eyes is appended, so a Six Eyes-only
        // player reads "Six Eyes" and one who also has Infinity reads "Infinity + Six Eyes". The
        // result is null when the capability is absent or nothing matches.
        if (entity instanceof ServerPlayer player) {
            final String[] technique = {null};
            player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
                String main = null;
                if (data.hasTenShadows()) {
                    final ShikigamiType selected = ShikigamiType.byIndex(data.getSelectedShikigami());
                    main = "Ten Shadows | Selected: " + selected.getDisplayName();
                } else if (data.hasInfinity()) {
                    main = "Infinity";
                } else if (data.hasStarRage()) {
                    main = "Star Rage";
                } else if (data.hasMythicalBeastAmber()) {
                    main = "Mythical Beast Amber";
                } else if (data.hasProjectionSorcery()) {
                    main = "Projection Sorcery";
                } else if (data.hasBoogieWoogie()) {
                    main = "Boogie Woogie";
                } else if (data.hasExplosiveFlesh()) {
                    main = "Explosive Flesh";
                } else if (data.hasExtinguishment()) {
                    main = "Extinguishment";
                } else if (data.hasSugarManipulation()) {
                    main = "Sugar Manipulation";
                } else if (data.hasPainkillers()) {
                    main = "Painkillers";
                } else if (data.hasSoulDismantle()) {
                    main = "Soul Dismantle";
                } else if (data.hasParalysingGaze()) {
                    main = "Paralysing Gaze";
                } else if (data.hasMissileFists()) {
                    main = "Missile Fists";
                } else if (data.hasBlackSparksChosen()) {
                    main = "Black Sparks Chosen";
                } else if (data.hasCursedSpeech()) {
                    main = "Cursed Speech";
                }

                if (data.hasSixEyes()) {
                    main = main == null ? "Six Eyes" : main + " + Six Eyes";
                }
                technique[0] = main;
            });
            return technique[0];
        }

        // These are the same entity types that SoulManager treats as shikigami.
        if (entity instanceof DivineDogEntity
                || entity instanceof RabbitEscapeEntity
                || entity instanceof ElectricPhantomEntity
                || entity instanceof ToadEntity
                || entity instanceof RestorationHorseEntity
                || entity instanceof RagingHoglinEntity
                || entity instanceof KurayamiEntity) {
            return "Ten Shadows Shikigami";
        }

        return null;
    }

    private static String getCooldownText(LivingEntity entity, long now) {
        if (entity instanceof ServerPlayer player) {
            // Remaining time is the next-ready tick minus now, and addCooldown keeps only positive
            // values, so spent or unset cooldowns drop out.
            final List<CooldownRead> cooldowns = new ArrayList<>();

            player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
                addCooldown(cooldowns, "Wolves", data.getNextWolfSummonTick() - now);
                addCooldown(cooldowns, "Rabbit Escape", data.getNextRabbitEscapeTick() - now);
                addCooldown(cooldowns, "Electric Dive", data.getNextElectricPhantomTick() - now);
                addCooldown(cooldowns, "Electric Pursuit", data.getNextElectricPursuitTick() - now);
                addCooldown(cooldowns, "Toad Pull", data.getNextToadPullTick() - now);
                addCooldown(cooldowns, "Toad Slam", data.getNextToadSlamTick() - now);
                addCooldown(cooldowns, "Hoglin Charge", data.getNextHoglinChargeTick() - now);
                addCooldown(cooldowns, "Jacob's Ladder", data.getNextJacobsLadderTick() - now);
                addCooldown(cooldowns, "Undying", data.getNextUndyingTick() - now);
                addCooldown(cooldowns, "Cake", data.getNextSugarCakeTick() - now);
                addCooldown(cooldowns, "Sweet Beam", data.getNextSugarSpikeTick() - now);
            });

            // These come from the managers' own stores and are read even when the capability is
            // absent.
            addCooldown(cooldowns, "Boogie Woogie", BoogieWoogieManager.getCooldownRemaining(player, now));
            addCooldown(cooldowns, "Acceleration", ProjectionSorceryManager.getAccelerationCooldownRemaining(player, now));
            addCooldown(cooldowns, "Projection V", ProjectionSorceryManager.getFreezeCooldownRemaining(player, now));
            addCooldown(cooldowns, "Frame Punch", ProjectionSorceryManager.getFramePunchCooldownRemaining(player, now));
            addCooldown(cooldowns, "Soul Dismantle", SoulDismantleManager.getCooldownRemaining(player, now));

            // Only the cooldown nearest to ready is shown, at 20 ticks a second; for example, 30
            // ticks left reads "... CD 1.5s".
            final CooldownRead closest = cooldowns.stream()
                    .min(Comparator.comparingLong(read -> read.ticks))
                    .orElse(null);

            if (closest == null) return "Ready";
            return closest.name + " CD " + String.format("%.1fs", closest.ticks / 20.0F);
        }

        // Reached by non-player entities, which here means shikigami, since only they get a
        // technique.
        return "No visible cooldown";
    }

    private static void addCooldown(List<CooldownRead> cooldowns, String name, long ticks) {
        if (ticks > 0L) {
            cooldowns.add(new CooldownRead(name, ticks));
        }
    }

    /**
     * originalName may be null when the entity had no custom name, and restoring null then removes
     * the plate. expireTick is mutable so that markNameplate can extend it.
     */
    private static final class MarkedName {
        final Component originalName;
        final boolean originalVisible;
        long expireTick;

        MarkedName(Component originalName, boolean originalVisible, long expireTick) {
            this.originalName = originalName;
            this.originalVisible = originalVisible;
            this.expireTick = expireTick;
        }
    }

    /**
     * A named remaining time in ticks; as built by addCooldown, it is always positive.
     */
    private static final class CooldownRead {
        final String name;
        final long ticks;

        CooldownRead(String name, long ticks) {
            this.name = name;
            this.ticks = ticks;
        }
    }
}
