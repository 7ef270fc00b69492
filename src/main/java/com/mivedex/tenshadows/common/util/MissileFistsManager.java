/*
 * Runs four server-side punch abilities that draw fists out of purple dust particles and set off
 * explosions. Each public ability first checks the capability gate and a per-player cooldown. The
 * two sweeps act at once; the jab and the barrage queue entries in static lists of moving fist
 * projectiles and timed barrages. tickServer advances those lists at most once per overworld tick,
 * moving each projectile until it hits something or expires. For each barrage it holds the owner
 * in the air and rains projectiles around a re-aimed point. Both lists are shared by all players
 * and all dimensions, and nothing guards them with synchronization.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Vector3f;

public class MissileFistsManager {

    /**
     * Each cooldown key stores the absolute game tick at which the ability may next be used. A
     * missing key reads as 0, so a player who has never used the ability can use it at once.
     * ALT_HAND_KEY stores which hand the next jab uses.
     */
    private static final String JAB_CD = "TenShadowsMissileJabCd";
    private static final String HOOK_CD = "TenShadowsMissileHookCd";
    private static final String UPPERCUT_CD = "TenShadowsMissileUppercutCd";
    private static final String BARRAGE_CD = "TenShadowsMissileBarrageCd";
    private static final String ALT_HAND_KEY = "TenShadowsMissileAltHand";

    /**
     * Live projectiles and barrages for every player and level. Only the tick methods and clear
     * remove entries.
     */
    private static final List<Projectile> PROJECTILES = new ArrayList<>();
    private static final List<Barrage> BARRAGES = new ArrayList<>();
    private static final Random RANDOM = new Random();

    /**
     * RGB components in the 0..1 range plus a particle size. The base tint draws dim outline
     * points and explosion dust; the brighter tint marks highlighted frames and the aim ring.
     */
    private static final DustParticleOptions MISSILE_PURPLE = new DustParticleOptions(
            new Vector3f(0.73F, 0.18F, 0.98F),
            1.15F
    );

    private static final DustParticleOptions MISSILE_PURPLE_BRIGHT = new DustParticleOptions(
            new Vector3f(0.93F, 0.74F, 1.00F),
            0.95F
    );

    /**
     * Overworld game time of the last tick that was processed. It starts at -1 so the first call
     * always runs, and later calls in the same tick return early, so nothing moves twice in one
     * tick.
     */
    private static long lastServerTick = -1L;

    // Grid offsets of the fist outline; the rows at x -6..-9 form the wrist.
    private static final int[][] FIST_OUTLINE = {
            {-4,-5},{-3,-5},{-2,-5},{-1,-5},{0,-5},{1,-5},
            {-5,-4},{2,-4},
            {-5,-3},{3,-3},
            {-5,-2},{4,-2},
            {-5,-1},{4,-1},
            {-5,0},{4,0},
            {-5,1},{4,1},
            {-4,2},{3,2},
            {-3,3},{2,3},
            {-2,4},{1,4},
            {-1,5},{0,5},
            {-6,-1},{-7,-1},{-8,-1},{-9,-1},
            {-6,0},{-7,0},{-8,0},{-9,0},
            {-6,1},{-7,1},{-8,1},{-9,1}
    };

    /**
     * The one-element array lets the lambda write the result, because captured locals must be
     * effectively final. When the capability is absent the result stays false. A player whose data
     * also reports hasTenShadows is refused.
     */
    public static boolean hasMissileFists(ServerPlayer player) {
        final boolean[] has = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            has[0] = data.hasMissileFists() && !data.hasTenShadows();
        });
        return has[0];
    }

    /**
     * Launches one straight fist projectile from beside the eye, and successive jabs alternate
     * hands. The cooldown is stored before the launch, so a second call in the same tick returns
     * early.
     */
    public static void missileJab(ServerPlayer player) {
        if (!hasMissileFists(player)) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now < player.getPersistentData().getLong(JAB_CD)) return;

        // Worked example: a jab at tick 1000 blocks further jabs until tick 1080, which is 4
        // seconds at 20 ticks per second.
        player.getPersistentData().putLong(JAB_CD, now + 80L);

        boolean left = nextHand(player);
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getViewVector(1.0F).normalize();
        Vec3 right = rightVector(dir);

        // The fist starts 1.15 blocks ahead of the eye, 0.65 blocks to the chosen side, and 0.25
        // blocks lower. A negative scale on the right vector places it on the left.
        Vec3 start = eye
                .add(dir.scale(1.15))
                .add(right.scale(left ? -0.65 : 0.65))
                .add(0.0, -0.25, 0.0);

        // A life of 60 lets the projectile make 60 steps of 1.55 blocks and explode on the 61st
        // tick, about 94.5 blocks from its start. It is not flagged large, uses scale 2 and has
        // explosion power 1.2.
        PROJECTILES.add(new Projectile(
                player.getUUID(),
                level.dimension().location().toString(),
                start,
                dir,
                60,
                false,
                left,
                2.0D,
                1.20F
        ));

        // This is only the launch flash. The projectile's own trail is drawn from the next tick by
        // tickProjectiles.
        spawnFistOutline(level, start, dir, left, 2.0D, true);
        level.sendParticles(
                ParticleTypes.END_ROD,
                start.x,
                start.y,
                start.z,
                6,
                0.07,
                0.07,
                0.07,
                0.0
        );
    }

    /**
     * Draws a 16-fist arc in front of the player and strikes one living entity found in a box
     * around the arc's centre. Its cooldown is also 80 ticks.
     */
    public static void missileHook(ServerPlayer player) {
        if (!hasMissileFists(player)) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        if (now < player.getPersistentData().getLong(HOOK_CD)) return;

        player.getPersistentData().putLong(HOOK_CD, now + 80L);

        Vec3 look = player.getViewVector(1.0F).normalize();
        Vec3 right = rightVector(look);

        Vec3 center = player.getEyePosition().add(look.scale(3.0)).add(0.0, -0.35, 0.0);

        for (int i = 0; i < 16; i++) {
            double t = i / 15.0D;
            // t runs from 0 to 1, so the angle goes from π to 0 and its cosine from -1 to 1. Fist
            // 0 sits 3.6 blocks to the player's left and fist 15 sits 3.6 blocks to the right.
            // sin(tπ)·0.55 lifts the middle fists by up to 0.55 blocks, and even-numbered fists
            // use the bright tint.
            double angle = Math.PI * (1.0D - t);
            Vec3 pos = center
                    .add(right.scale(Math.cos(angle) * 3.60))
                    .add(0.0, Math.sin(t * Math.PI) * 0.55, 0.0);

            spawnFistOutline(level, pos, look, false, 1.7D, i % 2 == 0);
        }

        // The box is axis-aligned, 9.2 blocks wide and 4 blocks tall around the centre. It does
        // not turn with the look direction, so it reaches past the arc when the player looks
        // diagonally.
        AABB box = new AABB(
                center.x - 4.6,
                center.y - 2.0,
                center.z - 4.6,
                center.x + 4.6,
                center.y + 2.0,
                center.z + 4.6
        );

        // The break means only the first entity the query returns is struck. The explosion goes
        // off at its mid-height, so others inside the blast radius can still be hurt. The target
        // is then pushed toward the player's left by 1.9 and up by 0.38.
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                box,
                e -> e != player && e.isAlive()
        )) {
            Vec3 boom = target.position().add(0.0, target.getBbHeight() * 0.50, 0.0);
            explode(level, boom, player, 1.20F);

            target.setDeltaMovement(
                    target.getDeltaMovement()
                            .add(right.scale(-1.90))
                            .add(0.0, 0.38, 0.0)
            );
            // Setting hurtMarked makes the server send the changed velocity to clients. Without it
            // the knockback would not show until some other update.
            target.hurtMarked = true;
            break;
        }
    }

    /**
     * Draws a rising column of fists and launches one entity upward. The 200-tick cooldown is 10
     * seconds.
     */
    public static void missileUppercut(ServerPlayer player) {
        if (!hasMissileFists(player)) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        if (now < player.getPersistentData().getLong(UPPERCUT_CD)) return;

        player.getPersistentData().putLong(UPPERCUT_CD, now + 200L);

        Vec3 look = player.getViewVector(1.0F).normalize();
        Vec3 center = player.getEyePosition().add(look.scale(2.70)).add(0.0, -0.85, 0.0);

        for (int i = 0; i < 16; i++) {
            double t = i / 15.0D;
            // Fists climb 3.7 blocks in total from a point 2.7 blocks ahead of the eye and 0.85
            // blocks below it. They bulge forward by up to 0.55 blocks halfway up.
            Vec3 pos = center
                    .add(0.0, t * 3.70, 0.0)
                    .add(look.scale(Math.sin(t * Math.PI) * 0.55));

            spawnFistOutline(level, pos, look, false, 1.65D, i % 2 == 0);
        }

        // The box reaches 1 block below the centre and 4.2 blocks above it, so it covers the whole
        // column of fists.
        AABB box = new AABB(
                center.x - 3.30,
                center.y - 1.0,
                center.z - 3.30,
                center.x + 3.30,
                center.y + 4.20,
                center.z + 3.30
        );

        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                box,
                e -> e != player && e.isAlive()
        )) {
            Vec3 boom = target.position().add(0.0, target.getBbHeight() * 0.50, 0.0);
            explode(level, boom, player, 0.60F);

            // The target gets an upward kick of 2.05 and a slight forward push of 0.15. The
            // explosion here is half the strength of the hook's.
            target.setDeltaMovement(
                    target.getDeltaMovement()
                            .add(look.scale(0.15))
                            .add(0.0, 2.05, 0.0)
            );
            target.hurtMarked = true;
            break;
        }
    }

    /**
     * Queues a barrage behind a 3600-tick cooldown, which is three minutes. Holding the player
     * aloft and spawning fists both happen in tickBarrages.
     */
    public static void missileBarrage(ServerPlayer player) {
        if (!hasMissileFists(player)) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        if (now < player.getPersistentData().getLong(BARRAGE_CD)) return;

        player.getPersistentData().putLong(BARRAGE_CD, now + 3600L);

        Vec3 groundPos = player.position();
        Vec3 airPos = groundPos.add(0.0, 50.0, 0.0);
        // This is only a starting aim point. tickBarrages recomputes it from the owner's view
        // every tick.
        Vec3 center = findAimPoint(player, 300.0D);

        // The timeline is counted from the current tick. The rise lasts 14 ticks, fists fall from
        // tick 80, and the barrage ends on tick 181 because the end test is strict. lastSpawnTick
        // starts at the current tick, so the 2-tick spacing check already passes at tick 80.
        BARRAGES.add(new Barrage(
                player.getUUID(),
                level.dimension().location().toString(),
                center,
                groundPos,
                airPos,
                now,
                now + 14L,
                now + 80L,
                now + 180L,
                now
        ));

        // With a null player argument, everyone nearby hears the sound, including the caster. Both
        // sounds play at the caster's position in the records category.
        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                ModSounds.MISSILE_FISTS_JINICHI_RANTA.get(),
                SoundSource.RECORDS,
                2.0F,
                1.0F
        );

        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                ModSounds.MISSILE_FISTS_DEFEAT_HERE.get(),
                SoundSource.RECORDS,
                1.0F,
                1.0F
        );

        level.sendParticles(
                ParticleTypes.END_ROD,
                player.getX(),
                player.getY() + 1.2,
                player.getZ(),
                30,
                0.4,
                0.6,
                0.4,
                0.04
        );

        level.sendParticles(
                ParticleTypes.WITCH,
                player.getX(),
                player.getY() + 1.0,
                player.getZ(),
                38,
                0.55,
                0.70,
                0.55,
                0.03
        );
    }

    /**
     * Runs one tick of all queued work. It uses the overworld clock as the guard, so calls from
     * several places in the same tick collapse into one.
     */
    public static void tickServer(MinecraftServer server) {
        if (server == null) return;

        long tick = server.overworld().getGameTime();
        if (tick == lastServerTick) return;
        lastServerTick = tick;

        // tickProjectiles walks the whole shared list once per level and skips projectiles from
        // other dimensions, so each projectile moves once per tick. Barrages run afterwards, so
        // fists they spawn this tick first move on the next tick.
        for (ServerLevel level : server.getAllLevels()) {
            tickProjectiles(level);
        }

        tickBarrages(server);
    }

    private static void tickProjectiles(ServerLevel level) {
        Iterator<Projectile> it = PROJECTILES.iterator();

        while (it.hasNext()) {
            Projectile p = it.next();
            if (!p.dimension.equals(level.dimension().location().toString())) continue;

            // The owner is null when that player is not online. In that case the block test uses
            // an empty collision context, the explosion has no source entity, and the entity
            // filter excludes nobody.
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(p.owner);

            Vec3 old = p.pos;
            // Each step covers 1.55 blocks. Three outlines at 0, 1/3 and 2/3 of the step form a
            // trail, and the first one is bright.
            Vec3 next = p.pos.add(p.dir.scale(1.55));

            for (int i = 0; i < 3; i++) {
                Vec3 trail = old.lerp(next, i / 3.0);
                spawnFistOutline(level, trail, p.dir, p.left, p.scale, i == 0);
            }

            BlockHitResult block = owner == null
                    ? level.clip(new ClipContext(
                    old,
                    next,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    CollisionContext.empty()
            ))
                    : level.clip(new ClipContext(
                    old,
                    next,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    owner
            ));

            // Takes the first living entity in a 2.4-block cube centred on the step's end point.
            LivingEntity hit = null;
            AABB box = new AABB(
                    next.x - 1.20,
                    next.y - 1.20,
                    next.z - 1.20,
                    next.x + 1.20,
                    next.y + 1.20,
                    next.z + 1.20
            );

            for (LivingEntity e : level.getEntitiesOfClass(
                    LivingEntity.class,
                    box,
                    e -> e != owner && e.isAlive()
            )) {
                hit = e;
                break;
            }

            // The post-decrement tests the old value, so a life of N allows N moves before the
            // projectile expires on the next tick.
            boolean expired = p.life-- <= 0;
            boolean blocked = block != null && block.getType() != HitResult.Type.MISS;

            // An entity hit explodes at that entity's mid-height. A block hit or expiry explodes
            // at the step's end point rather than the exact block contact point.
            if (blocked || hit != null || expired) {
                Vec3 boom = hit != null
                        ? hit.position().add(0.0, hit.getBbHeight() * 0.50, 0.0)
                        : next;

                explode(level, boom, owner, p.explosionPower);
                // Removal goes through the iterator, which keeps the loop over the list valid.
                it.remove();
                continue;
            }

            // Only projectiles that survive the step advance. The new position becomes the start
            // of next tick's collision test.
            p.pos = next;
        }
    }

    /**
     * Advances every barrage: it finds the level, checks the owner and the end time, holds the
     * owner at the rise position, re-aims, and spawns falling fists.
     */
    private static void tickBarrages(MinecraftServer server) {
        Iterator<Barrage> it = BARRAGES.iterator();

        while (it.hasNext()) {
            Barrage b = it.next();
            ServerLevel level = null;

            // Looks the level up by its dimension string. A barrage whose level is no longer
            // loaded is dropped.
            for (ServerLevel l : server.getAllLevels()) {
                if (l.dimension().location().toString().equals(b.dimension)) {
                    level = l;
                    break;
                }
            }

            if (level == null) {
                it.remove();
                continue;
            }

            long now = level.getGameTime();
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(b.owner);

            // A logged-out owner's barrage was already ended by clear, which gives gravity back;
            // here a dead owner is released and a missing one only dropped.
            if (owner == null || !owner.isAlive()) {
                if (owner != null) releaseOwner(owner);
                it.remove();
                continue;
            }

            // The test is strict, so the barrage still acts on endTick itself and ends on the
            // following tick.
            if (now > b.endTick) {
                releaseOwner(owner);
                it.remove();
                continue;
            }

            Vec3 holdPos;

            // Worked example: with start 1000, rise end 1014 and now 1007, progress is 0.5 and
            // eased is 1 − 0.5³ = 0.875. That holds the owner 43.75 blocks up out of 50.
            // Math.max(1, …) keeps the divisor above zero when the rise has no length.
            if (now <= b.riseEndTick) {
                double progress = (double) (now - b.startTick)
                        / Math.max(1L, b.riseEndTick - b.startTick);

                progress = Math.max(0.0, Math.min(1.0, progress));

                // Cubic ease-out for the rise into the air
                double eased = 1.0 - Math.pow(1.0 - progress, 3.0);
                holdPos = b.groundPos.lerp(b.airPos, eased);
            } else {
                holdPos = b.airPos;
            }

            // The owner is re-teleported every tick, so they cannot move away while the barrage
            // lasts.
            freezeOwner(owner, holdPos);

            // The aim follows wherever the owner is currently looking. The ring of particles marks
            // that point each tick.
            b.center = findAimPoint(owner, 300.0D);
            showAimArea(level, b.center);

            // Two fists spawn every 2 ticks from barrageStartTick. Relative ticks 80, 82, … 180
            // give 51 waves, which is 102 fists.
            if (now >= b.barrageStartTick && now - b.lastSpawnTick >= 2L) {
                b.lastSpawnTick = now;

                for (int spawn = 0; spawn < 2; spawn++) {
                    // Integer division pairs the ticks. At tick 1080 both fists get 540, which is
                    // even, so both are left. At tick 1081 the fists get 540 and 541, so one is
                    // left and one is right.
                    boolean left = ((now + spawn) / 2L) % 2L == 0L;

                    // The strike point is uniform in a 40×40 square around the aim point, at the
                    // aim point's height. Each fist starts 28 to 44 blocks above it and up to 5
                    // blocks off to each side, so it falls steeply. A life of 45 covers about 71
                    // blocks.
                    double x = b.center.x + (RANDOM.nextDouble() - 0.5) * 40.0;
                    double z = b.center.z + (RANDOM.nextDouble() - 0.5) * 40.0;
                    Vec3 strike = new Vec3(x, b.center.y, z);

                    Vec3 start = strike.add(
                            (RANDOM.nextDouble() - 0.5) * 10.0,
                            28.0 + RANDOM.nextDouble() * 16.0,
                            (RANDOM.nextDouble() - 0.5) * 10.0
                    );

                    Vec3 dir = strike.subtract(start).normalize();

                    // Barrage fists are flagged large and explode at power 1.84, stronger than a
                    // jab.
                    PROJECTILES.add(new Projectile(
                            b.owner,
                            b.dimension,
                            start,
                            dir,
                            45,
                            true,
                            left,
                            2.0D,
                            1.84F
                    ));

                    spawnFistOutline(level, start, dir, left, 2.0D, true);
                }
            }
        }
    }

    /**
     * Ends the player's barrages and gives gravity back, for an owner who logs out while held in
     * the air, so the no-gravity flag is not saved with the player.
     */
    public static void clear(ServerPlayer player) {
        // removeIf returns true only when a barrage was actually removed. So gravity is restored
        // only for a player who was being held.
        if (BARRAGES.removeIf(b -> b.owner.equals(player.getUUID()))) {
            releaseOwner(player);
        }
    }

    /**
     * Places 10 bright points every 36° on a circle of radius 2.4, just above the aim point. Three
     * dim particles are scattered at the centre.
     */
    private static void showAimArea(ServerLevel level, Vec3 center) {
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * 2.0 * i / 10.0;

            double x = center.x + Math.cos(angle) * 2.4;
            double z = center.z + Math.sin(angle) * 2.4;

            level.sendParticles(
                    MISSILE_PURPLE_BRIGHT,
                    x,
                    center.y + 0.12,
                    z,
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            );
        }

        level.sendParticles(
                MISSILE_PURPLE,
                center.x,
                center.y + 0.08,
                center.z,
                3,
                0.35,
                0.02,
                0.35,
                0.0
        );
    }

    /**
     * Zeroing the velocity and setting hurtMarked keep the client from drifting between teleports.
     * The effects last 10 ticks and are renewed every tick. Resistance amplifier 4 is level V,
     * which cancels damage that resistance reduces. The three flags make the effects non-ambient
     * and without particles, but still show their icon.
     */
    private static void freezeOwner(ServerPlayer player, Vec3 anchor) {
        player.teleportTo(anchor.x, anchor.y, anchor.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.setNoGravity(true);

        player.addEffect(new MobEffectInstance(
                MobEffects.SLOW_FALLING,
                10,
                0,
                false,
                false,
                true
        ));

        player.addEffect(new MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE,
                10,
                4,
                false,
                false,
                true
        ));
    }

    /**
     * Turns gravity back on and gives 80 ticks of slow falling for the descent from the held
     * height. Without setNoGravity(false) the player would stay floating after the barrage.
     */
    private static void releaseOwner(ServerPlayer player) {
        player.setNoGravity(false);

        player.addEffect(new MobEffectInstance(
                MobEffects.SLOW_FALLING,
                80,
                0,
                false,
                false,
                true
        ));
    }

    /**
     * Prefers the nearest living entity along the look ray, then the first solid block, and
     * otherwise the point at full range. The entity search sweeps the player's box along the ray
     * and grows it by 1.4, and it limits distance by range squared.
     */
    private static Vec3 findAimPoint(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F).normalize();
        Vec3 reach = eye.add(look.scale(range));

        AABB searchBox = player.getBoundingBox()
                .expandTowards(look.scale(range))
                .inflate(1.4);

        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                reach,
                searchBox,
                entity -> entity instanceof LivingEntity && entity != player && entity.isAlive(),
                range * range
        );

        if (entityHit != null && entityHit.getEntity() instanceof LivingEntity living) {
            // Aims at the entity's mid-height rather than its feet.
            return living.position().add(0.0, living.getBbHeight() * 0.50, 0.0);
        }

        BlockHitResult blockHit = player.level().clip(new ClipContext(
                eye,
                reach,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));

        if (blockHit != null && blockHit.getType() != HitResult.Type.MISS) {
            return blockHit.getLocation();
        }

        return reach;
    }

    /**
     * Builds a frame across the direction of travel. Grid x runs along right, and is mirrored for
     * the left hand; grid y runs along up. One grid cell is 0.07·scale, so at scale 2 it is 0.14
     * blocks. The 38 points then span about 1.8 blocks across and 1.4 blocks up.
     */
    private static void spawnFistOutline(ServerLevel level, Vec3 center, Vec3 dir, boolean left, double scale, boolean bright) {
        Vec3 forward = dir.normalize();
        Vec3 right = rightVector(forward);
        // forward and right are perpendicular unit vectors, so their cross product is already unit
        // length. The fallback only covers a degenerate input.
        Vec3 up = forward.cross(right).normalize();

        if (up.lengthSqr() < 0.001) {
            up = new Vec3(0.0, 1.0, 0.0);
        }

        double sx = 0.070 * scale;
        double sy = 0.070 * scale;
        double mirror = left ? -1.0 : 1.0;

        DustParticleOptions particle = bright ? MISSILE_PURPLE_BRIGHT : MISSILE_PURPLE;

        for (int[] point : FIST_OUTLINE) {
            Vec3 world = center
                    .add(right.scale(point[0] * sx * mirror))
                    .add(up.scale(point[1] * sy));

            level.sendParticles(
                    particle,
                    world.x,
                    world.y,
                    world.z,
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            );
        }
    }

    private static Vec3 rightVector(Vec3 forward) {
        // Uses world up as the helper axis unless the direction is nearly vertical (|y| > 0.92),
        // where z is used so the cross product stays non-zero. Facing +z gives right = (-1,0,0);
        // looking straight down also gives (-1,0,0).
        Vec3 axis = Math.abs(forward.y) > 0.92 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = forward.cross(axis).normalize();

        if (right.lengthSqr() < 0.001) {
            right = new Vec3(1.0, 0.0, 0.0);
        }

        return right;
    }

    /**
     * Returns the stored flag, then flips it. The first call reads a missing key as false and uses
     * the right hand, then the hands alternate.
     */
    private static boolean nextHand(ServerPlayer player) {
        boolean left = player.getPersistentData().getBoolean(ALT_HAND_KEY);
        player.getPersistentData().putBoolean(ALT_HAND_KEY, !left);
        return left;
    }

    /**
     * Sends three particle layers, then a real explosion with the given radius. MOB interaction
     * lets the mob-griefing game rule decide whether blocks break. The owner, which may be null,
     * is passed as the explosion's source entity.
     */
    private static void explode(ServerLevel level, Vec3 pos, Entity owner, float radius) {
        level.sendParticles(
                ParticleTypes.EXPLOSION,
                pos.x,
                pos.y,
                pos.z,
                3,
                0.25,
                0.25,
                0.25,
                0.0
        );

        level.sendParticles(
                ParticleTypes.WITCH,
                pos.x,
                pos.y,
                pos.z,
                26,
                0.90,
                0.90,
                0.90,
                0.05
        );

        level.sendParticles(
                MISSILE_PURPLE,
                pos.x,
                pos.y,
                pos.z,
                16,
                0.65,
                0.65,
                0.65,
                0.0
        );

        level.explode(
                owner,
                pos.x,
                pos.y,
                pos.z,
                radius,
                Level.ExplosionInteraction.MOB
        );
    }

    /**
     * A queued fist. pos and life change every tick, and the other fields are fixed when it is
     * created.
     */
    private static class Projectile {
        final UUID owner;
        final String dimension;
        Vec3 pos;
        final Vec3 dir;
        int life;
        final boolean large;
        final boolean left;
        final double scale;
        final float explosionPower;

        Projectile(UUID owner, String dimension, Vec3 pos, Vec3 dir, int life, boolean large, boolean left, double scale, float explosionPower) {
            this.owner = owner;
            this.dimension = dimension;
            this.pos = pos;
            this.dir = dir;
            this.life = life;
            this.large = large;
            this.left = left;
            this.scale = scale;
            this.explosionPower = explosionPower;
        }
    }

    /**
     * A running barrage. Every tick field is an absolute game time in the barrage's own level, and
     * center is re-aimed each tick.
     */
    private static class Barrage {
        final UUID owner;
        final String dimension;
        Vec3 center;
        final Vec3 groundPos;
        final Vec3 airPos;
        final long startTick;
        final long riseEndTick;
        final long barrageStartTick;
        final long endTick;
        long lastSpawnTick;

        Barrage(UUID owner, String dimension, Vec3 center, Vec3 groundPos, Vec3 airPos, long startTick, long riseEndTick, long barrageStartTick, long endTick, long lastSpawnTick) {
            this.owner = owner;
            this.dimension = dimension;
            this.center = center;
            this.groundPos = groundPos;
            this.airPos = airPos;
            this.startTick = startTick;
            this.riseEndTick = riseEndTick;
            this.barrageStartTick = barrageStartTick;
            this.endTick = endTick;
            this.lastSpawnTick = lastSpawnTick;
        }
    }
}
