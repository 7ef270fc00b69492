/*
 * A flying summon built on the vanilla Phantom, driven only by its own server tick. Each tick it
 * picks a behaviour from an integer mode plus the owner and target state. When untamed, it keeps
 * diving at the player it is bound to. When tamed, it hovers behind its owner, dives at commanded
 * targets and can carry the owner as a rider. A hit deals damage with a visual-only lightning
 * bolt, then either rebounds for another dive or starts a cooldown shared with the owner's
 * capability. It dissolves as soon as the owner is offline, dead or in another level, and its
 * state round-trips through NBT.
 */
package com.mivedex.tenshadows.common.entity;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.registry.ModSounds;
import com.mivedex.tenshadows.common.util.TenShadowsSync;
import com.mivedex.tenshadows.common.util.ZonedInManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * On the client only the vanilla tick and the gravity and fire resets run. Every mode transition
 * happens on the server.
 */
public class ElectricPhantomEntity extends Phantom {

    /**
     * The base dive cooldown is 80 ticks, 4 seconds at 20 ticks per second, before ZonedInManager
     * adjusts it for the owner.
     */
    private static final int DIVE_COOLDOWN_TICKS = 20 * 4;

    /**
     * This is resolved to a live player every tick by getBoundOwner; when that returns null, the
     * entity dissolves.
     */
    private UUID ownerUUID;
    /**
     * An untamed phantom points this at its own owner. A tamed one holds the commanded target, or
     * null to follow.
     */
    private UUID commandedTargetUUID;

    private boolean tamed;
    /**
     * It is set whenever the phantom is removed because its owner was lost or it was dismissed,
     * and it blocks shouldRewardSubjugation.
     */
    private boolean ownerDeathDismiss;

    // 0 = idle/follow, 2 = diving, 3 = rebounding, 4 = flying to pick up owner, 5 = carrying owner
    private int mode;
    /**
     * It is reset on every mode change and read only by the rebound check, which returns to diving
     * once it passes 8.
     */
    private int modeTicks;

    private float reboundChance = 0.5f;
    /**
     * This is the game time at which a new dive may begin. beginCooldown writes it here and copies
     * it to the owner's capability.
     */
    private long nextLocalDiveTick;

    private boolean pickupRequested;

    private boolean pursuitMode;

    /**
     * xpReward 0 means killing it drops no experience.
     */
    public ElectricPhantomEntity(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setNoGravity(true);
        this.noPhysics = false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.FLYING_SPEED, 0.72D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.FOLLOW_RANGE, 96.0D);
    }

    /**
     * Left empty so no vanilla Phantom goals run; all movement comes from tick.
     */
    @Override
    protected void registerGoals() {
    }

    /**
     * The owner becomes its own target and mode 2 starts a dive at once. Persistence keeps the
     * phantom from despawning.
     */
    public void bindUntamed(ServerPlayer owner) {
        this.ownerUUID = owner.getUUID();
        this.tamed = false;
        this.commandedTargetUUID = owner.getUUID();
        this.mode = 2;
        this.modeTicks = 0;
        this.reboundChance = 0.5f;
        this.setHealth(this.getMaxHealth());
        this.setPersistenceRequired();
    }

    /**
     * Starts in follow mode with no target. The rebound chance and pursuit flag keep their
     * previous values.
     */
    public void bindTamed(ServerPlayer owner) {
        this.ownerUUID = owner.getUUID();
        this.tamed = true;
        this.commandedTargetUUID = null;
        this.mode = 0;
        this.modeTicks = 0;
        this.setHealth(this.getMaxHealth());
        this.setPersistenceRequired();
    }

    public boolean isTamedPhantom() {
        return tamed;
    }

    public boolean isOwnedByPlayer(Player player) {
        return ownerUUID != null && ownerUUID.equals(player.getUUID());
    }

    @Nullable
    public ServerPlayer getBoundOwner() {
        if (!(level() instanceof ServerLevel serverLevel) || ownerUUID == null) return null;
        // An owner in another level counts as absent: it can neither follow nor dive at them.
        ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(ownerUUID);
        return owner != null && owner.level() == serverLevel ? owner : null;
    }

    /**
     * This resolves only within the phantom's own server level. A missing or non-living entity
     * gives null, which tick treats as having no target.
     */
    @Nullable
    public LivingEntity getCommandedTarget() {
        if (!(level() instanceof ServerLevel serverLevel) || commandedTargetUUID == null) return null;
        return serverLevel.getEntity(commandedTargetUUID) instanceof LivingEntity living ? living : null;
    }

    public void commandAttack(LivingEntity target) {
        commandAttack(target, false);
    }

    /**
     * Aggressive mode turns on pursuit and sets the rebound chance to 1. If the target is one of
     * the owner's own shikigami, the command instead clears the target and drops back to follow.
     */
    public void commandAttack(LivingEntity target, boolean aggressive) {
        if (target == null || !target.isAlive()) return;

        ServerPlayer owner = getBoundOwner();
        if (owner != null && isOwnedShikigami(owner, target)) {
            this.commandedTargetUUID = null;
            this.pursuitMode = false;
            this.mode = 0;
            this.modeTicks = 0;
            return;
        }

        this.commandedTargetUUID = target.getUUID();
        this.mode = 2;
        this.modeTicks = 0;
        this.reboundChance = aggressive ? 1.0f : 0.5f;
        this.pursuitMode = aggressive;
    }

    /**
     * Mode 4 makes tick run moveToPickup until the owner is close enough to mount.
     */
    public void requestPickup() {
        this.pickupRequested = true;
        this.mode = 4;
        this.modeTicks = 0;
        this.commandedTargetUUID = null;
    }

    /**
     * The owner gets 80 ticks of Slow Falling and their fall distance is reset before landing. The
     * phantom always returns to mode 0, even when it was not carrying anyone.
     */
    public void dropOwnerSafely() {
        ServerPlayer owner = getBoundOwner();
        if (owner != null && owner.getVehicle() == this) {
            owner.stopRiding();
            owner.fallDistance = 0;
            owner.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20 * 4, 0, false, false, true));
        }

        this.pickupRequested = false;
        this.mode = 0;
        this.modeTicks = 0;
    }

    public boolean isCarryingOwner() {
        ServerPlayer owner = getBoundOwner();
        return owner != null && owner.getVehicle() == this;
    }

    public void discardWithoutTaming() {
        this.ownerDeathDismiss = true;
        dissolve();
    }

    /**
     * Returning false stops the daylight burning that vanilla Phantoms suffer.
     */
    @Override
    protected boolean isSunBurnTick() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // These are reapplied on both sides every tick, so flight and fire immunity hold after
        // super.tick.
        this.setNoGravity(true);
        this.clearFire();
        this.setRemainingFireTicks(0);

        if (level().isClientSide) return;

        this.modeTicks++;
        ServerPlayer owner = getBoundOwner();
        // The owner counts as missing when offline or in another level. Dismissing in that case
        // marks it as an owner loss, so no subjugation reward follows.
        if (owner == null || !owner.isAlive()) {
            this.ownerDeathDismiss = true;
            dissolve();
            return;
        }

        // Sneaking cancels a tamed dive only in mode 2. A rebound in mode 3 runs out first,
        // returns to mode 2, and is cancelled on the next tick.
        if (tamed && owner.isShiftKeyDown() && mode == 2) {
            commandedTargetUUID = null;
            mode = 0;
            modeTicks = 0;
        }

        // Carrying takes priority over everything else. flyWithPassenger performs its own move, so
        // the early return avoids moving twice.
        if (isCarryingOwner()) {
            flyWithPassenger(owner);
            return;
        }

        if (pickupRequested || mode == 4) {
            moveToPickup(owner);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.hasImpulse = true;
            return;
        }

        // An untamed phantom always targets its live owner here, so it goes into handleDive.
        LivingEntity target = tamed ? getCommandedTarget() : owner;
        if (tamed && target != null && isOwnedShikigami(owner, target)) {
            commandedTargetUUID = null;
            pursuitMode = false;
            mode = 0;
            modeTicks = 0;
            followOwner(owner);
        } else if (target != null && target.isAlive()) {
            handleDive(owner, target);
        } else if (tamed) {
            commandedTargetUUID = null;
            followOwner(owner);
        } else {
            commandedTargetUUID = owner.getUUID();
            handleDive(owner, owner);
        }

        // This applies whatever velocity the chosen branch set.
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.hasImpulse = true;
    }

    /**
     * The cooldown only gates starting a new dive: modes 2 and 3 keep going regardless. During a
     * rebound (mode 3) it retreats to a point 5.5 blocks away and 2.2 up. It dives again once
     * modeTicks exceeds 8, which takes 9 ticks.
     */
    private void handleDive(ServerPlayer owner, LivingEntity target) {
        long now = level().getGameTime();
        if (mode != 2 && mode != 3 && now < nextLocalDiveTick) {
            if (tamed) followOwner(owner);
            else circleAbove(target);
            return;
        }

        if (mode != 2 && mode != 3) {
            mode = 2;
            modeTicks = 0;
        }

        if (mode == 3) {
            Vec3 away = this.position().subtract(target.position()).normalize();
            Vec3 reboundPos = target.position().add(away.scale(5.5D)).add(0, 2.2D, 0);
            moveToward(reboundPos, 0.82D);
            if (modeTicks > 8) {
                mode = 2;
                modeTicks = 0;
            }
            return;
        }

        // It aims just below eye height, with tamed dives slightly slower (0.94 against 0.98).
        Vec3 dive = target.getEyePosition().add(0, -0.25D, 0);
        moveToward(dive, tamed ? 0.94D : 0.98D);
        breakThroughObstacles();

        // A hit needs centres within about 1.79 blocks (the square root of 3.2), or bounding boxes
        // touching after a 0.35 inflation.
        if (this.distanceToSqr(target) <= 3.2D || this.getBoundingBox().inflate(0.35D).intersects(target.getBoundingBox())) {
            strikeTarget(owner, target);

            // Pursuit keeps rebounding for as long as the target lives, and its kill ends the
            // attack. Otherwise each hit halves the rebound chance, so from 0.5 the odds run 0.5,
            // 0.25, 0.125, and a miss on the roll ends the attack and resets the chance to 0.5.
            if (pursuitMode && target.isAlive()) {
                mode = 3;
                modeTicks = 0;
                reboundChance = 1.0f;
            } else if (!pursuitMode && random.nextFloat() < reboundChance) {
                reboundChance *= 0.5f;
                mode = 3;
                modeTicks = 0;
            } else {
                beginCooldown(owner);
                commandedTargetUUID = null;
                pursuitMode = false;
                reboundChance = 0.5f;
                mode = 0;
                modeTicks = 0;
            }
        }
    }

    /**
     * Pursuit hits deal 4 damage and normal hits 3. Outside pursuit every hit starts the cooldown,
     * yet rebounds still dive because handleDive ignores the cooldown in modes 2 and 3.
     */
    private void strikeTarget(ServerPlayer owner, LivingEntity target) {
        if (isOwnedShikigami(owner, target)) {
            commandedTargetUUID = null;
            pursuitMode = false;
            mode = 0;
            modeTicks = 0;
            beginCooldown(owner);
            return;
        }

        target.hurt(damageSources().mobAttack(this), pursuitMode ? 4.0f : 3.0f);
        if (level() instanceof ServerLevel serverLevel) {
            Entity bolt = EntityType.LIGHTNING_BOLT.create(serverLevel);
            if (bolt instanceof LightningBolt lightning) {
                lightning.moveTo(target.getX(), target.getY(), target.getZ());
                // A visual-only bolt gives the flash without lightning damage or fire.
                lightning.setVisualOnly(true);
                serverLevel.addFreshEntity(lightning);
            }
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    target.getX(), target.getY() + 1.0D, target.getZ(),
                    35, 0.35D, 0.65D, 0.35D, 0.045D);
            serverLevel.playSound(null, BlockPos.containing(target.position()),
                    ModSounds.ABYSS_SUMMON.get(), SoundSource.HOSTILE, 0.8f, 1.85f);
        }

        if (!pursuitMode) {
            beginCooldown(owner);
        }
    }

    /**
     * It counts itself, plus each listed shikigami type owned by this owner. Any other entity is
     * fair game.
     */
    private boolean isOwnedShikigami(ServerPlayer owner, LivingEntity target) {
        if (target == this) return true;
        if (target instanceof DivineDogEntity divineDog) return divineDog.isOwnedByPlayer(owner);
        if (target instanceof RabbitEscapeEntity rabbit) return rabbit.isOwnedByPlayer(owner);
        if (target instanceof ElectricPhantomEntity phantom) return phantom.isOwnedByPlayer(owner);
        if (target instanceof ToadEntity toad) return toad.isOwnedByPlayer(owner);
        if (target instanceof RestorationHorseEntity horse) return horse.isOwnedByPlayer(owner);
        if (target instanceof RagingHoglinEntity hoglin) return hoglin.isOwnedByPlayer(owner);
        if (target instanceof KurayamiEntity kurayami) return kurayami.isOwnedByPlayer(owner);
        return false;
    }

    /**
     * For example, if the adjustment returns 80 at game time 1000, both copies read 1080. The sync
     * then pushes the capability value to the owner's client.
     */
    private void beginCooldown(ServerPlayer owner) {
        long readyAt = level().getGameTime() + ZonedInManager.adjustCooldownTicks(owner, DIVE_COOLDOWN_TICKS);
        nextLocalDiveTick = readyAt;
        owner.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap ->
                cap.setNextElectricPhantomTick(readyAt));
        TenShadowsSync.sync(owner);
    }

    /**
     * It hovers 2.6 blocks behind and 3.2 above the owner, using the horizontal look direction.
     * When the owner looks straight up or down, it falls back to the body yaw. Beyond 10 blocks
     * (squared 100) it moves at 0.95. Within about 1.18 blocks (squared 1.4) it stops steering and
     * loses 16% of its speed each tick.
     */
    private void followOwner(ServerPlayer owner) {
        Vec3 view = owner.getLookAngle();
        Vec3 dir = new Vec3(view.x, 0, view.z);
        if (dir.lengthSqr() < 0.001D) dir = Vec3.directionFromRotation(0, owner.getYRot());
        else dir = dir.normalize();

        Vec3 hover = owner.position().subtract(dir.scale(2.6D)).add(0, 3.2D, 0);
        double dist = this.distanceToSqr(hover);
        if (dist > 1.4D) moveToward(hover, dist > 100.0D ? 0.95D : 0.42D);
        else setDeltaMovement(getDeltaMovement().scale(0.84D));
    }

    /**
     * It completes one revolution every 120 ticks on a 5-block radius, 5 blocks above the target.
     * Because the angle comes from tickCount, the path stays continuous.
     */
    private void circleAbove(LivingEntity target) {
        double angle = (tickCount % 120) / 120.0D * Math.PI * 2.0D;
        Vec3 circle = target.position().add(Math.cos(angle) * 5.0D, 5.0D, Math.sin(angle) * 5.0D);
        moveToward(circle, 0.45D);
    }

    /**
     * Within about 1.84 blocks (squared 3.4) the owner is force-mounted, and mode 5 marks the
     * carry.
     */
    private void moveToPickup(ServerPlayer owner) {
        Vec3 seat = owner.position().add(0, 1.25D, 0);
        moveToward(seat, 0.65D);
        if (this.distanceToSqr(owner) < 3.4D) {
            owner.startRiding(this, true);
            owner.fallDistance = 0;
            pickupRequested = false;
            mode = 5;
            modeTicks = 0;
        }
    }

    /**
     * The owner's forward (zza) and strafe (xxa) inputs steer it, with strafe along the forward
     * vector turned 90 degrees. Vertical speed follows the look pitch. At full forward input
     * looking 30 degrees up, look.y is 0.5, so it climbs at 0.5 × 1 × 0.78 = 0.39.
     */
    private void flyWithPassenger(ServerPlayer owner) {
        owner.fallDistance = 0;
        this.setYRot(owner.getYRot());
        this.yBodyRot = owner.getYRot();
        this.yHeadRot = owner.getYRot();

        Vec3 look = owner.getLookAngle();
        Vec3 forward = new Vec3(look.x, 0, look.z);
        if (forward.lengthSqr() < 0.001D) forward = Vec3.directionFromRotation(0F, owner.getYRot());
        else forward = forward.normalize();

        Vec3 strafe = new Vec3(-forward.z, 0, forward.x).normalize();
        double forwardInput = owner.zza;
        double strafeInput = owner.xxa;
        double speed = 0.88D;
        double strafeSpeed = 0.62D;

        Vec3 move = forward.scale(forwardInput * speed).add(strafe.scale(strafeInput * strafeSpeed));
        if (Math.abs(forwardInput) > 0.05D) {
            move = move.add(0, look.y * Math.abs(forwardInput) * 0.78D, 0);
        }

        // Gentle bobbing while hovering without input
        if (move.lengthSqr() < 0.0025D) {
            // A horizontal speed below 0.05 (squared 0.0025) counts as no input.
            move = new Vec3(0, Math.sin(tickCount * 0.13D) * 0.025D, 0);
        }

        this.setDeltaMovement(move);
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.hasImpulse = true;
    }

    /**
     * Velocity is set outright to the given speed along the straight line, with no acceleration.
     * Within 0.01 blocks it instead decays by 30% per tick.
     */
    private void moveToward(Vec3 target, double speed) {
        Vec3 dir = target.subtract(this.position());
        if (dir.lengthSqr() < 0.0001D) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.7D));
            return;
        }

        Vec3 vel = dir.normalize().scale(speed);
        this.setDeltaMovement(vel);

        if (vel.lengthSqr() > 0.0004D) {
            // The 90-degree offset matches the game's yaw, where 0 faces +Z. Moving along +Z gives
            // atan2(1, 0) = 90, minus 90, which is 0.
            double yaw = Math.toDegrees(Math.atan2(vel.z, vel.x)) - 90.0D;
            this.setYRot((float) yaw);
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
        }
        this.hasImpulse = true;
    }

    /**
     * It checks the box at next tick's position, widened by 0.85 horizontally and 0.55 vertically.
     * Every breakable block inside is destroyed with drops on each dive tick.
     */
    private void breakThroughObstacles() {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        AABB box = this.getBoundingBox().move(this.getDeltaMovement()).inflate(0.85D, 0.55D, 0.85D);
        int minX = Mth.floor(box.minX), minY = Mth.floor(box.minY), minZ = Mth.floor(box.minZ);
        int maxX = Mth.floor(box.maxX), maxY = Mth.floor(box.maxY), maxZ = Mth.floor(box.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            BlockState state = serverLevel.getBlockState(pos);
            // Skip air and unbreakable blocks (negative destroy speed)
            if (state.isAir() || state.getDestroySpeed(serverLevel, pos) < 0.0F) continue;
            serverLevel.destroyBlock(pos, true, this);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 4, 0.2D, 0.2D, 0.2D, 0.03D);
        }
    }

    /**
     * Effects are sent only on the server, while discard runs on either side.
     */
    private void dissolve() {
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SQUID_INK, this.getX(), this.getY() + 0.55D, this.getZ(), 45,
                    0.45D, 0.28D, 0.45D, 0.04D);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 0.55D, this.getZ(), 25,
                    0.45D, 0.28D, 0.45D, 0.05D);
            serverLevel.playSound(null, this.blockPosition(), ModSounds.ABYSS_DISMISS.get(),
                    SoundSource.HOSTILE, 0.9f, 0.85f);
        }
        this.discard();
    }

    /**
     * True only while untamed and not removed through an owner loss or discardWithoutTaming.
     */
    public boolean shouldRewardSubjugation() {
        return !tamed && !ownerDeathDismiss;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // A tamed phantom ignores any damage whose source entity is its owner, and reports it as
        // not hurt.
        if (tamed && source.getEntity() instanceof Player player && isOwnedByPlayer(player)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.hasPassenger(passenger)) {
            // The rider sits 0.25 blocks below the phantom's position.
            moveFunction.accept(passenger, this.getX(), this.getY() - 0.25D, this.getZ());
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("OwnerUUID", ownerUUID);
        if (commandedTargetUUID != null) tag.putUUID("CommandedTargetUUID", commandedTargetUUID);
        tag.putBoolean("Tamed", tamed);
        tag.putBoolean("OwnerDeathDismiss", ownerDeathDismiss);
        tag.putInt("Mode", mode);
        tag.putInt("ModeTicks", modeTicks);
        tag.putFloat("ReboundChance", reboundChance);
        tag.putLong("NextLocalDiveTick", nextLocalDiveTick);
        tag.putBoolean("PickupRequested", pickupRequested);
        tag.putBoolean("PursuitMode", pursuitMode);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("OwnerUUID")) ownerUUID = tag.getUUID("OwnerUUID");
        if (tag.hasUUID("CommandedTargetUUID")) commandedTargetUUID = tag.getUUID("CommandedTargetUUID");
        tamed = tag.getBoolean("Tamed");
        ownerDeathDismiss = tag.getBoolean("OwnerDeathDismiss");
        mode = tag.getInt("Mode");
        modeTicks = tag.getInt("ModeTicks");
        // Absent booleans and numbers read as false or 0. The rebound chance alone falls back to
        // 0.5.
        reboundChance = tag.contains("ReboundChance") ? tag.getFloat("ReboundChance") : 0.5f;
        nextLocalDiveTick = tag.getLong("NextLocalDiveTick");
        pickupRequested = tag.getBoolean("PickupRequested");
        pursuitMode = tag.getBoolean("PursuitMode");
    }
}
