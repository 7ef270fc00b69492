/*
 * A Warden-based entity bound to a player, who either fights it while it is untamed or commands it
 * once it is tamed. Each server tick, customServerAiStep counts down the cooldowns and dismisses
 * the entity when its owner is gone. It then resolves or reacquires a focus target and passes
 * control to customCombatTick, which finishes a sonic charge, melees, starts a charge or chases
 * while breaking blocks. The owner, focus and sonic target are held as UUIDs and resolved fresh
 * each tick, and the save methods persist them. bindUntamed or bindTamed must set an owner, or the
 * first server AI tick dismisses the entity.
 */
package com.mivedex.tenshadows.common.entity;

import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.Comparator;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class KurayamiEntity extends Warden {
    /**
     * Shared by createAttributes, and both bind methods restore health to this value through
     * getMaxHealth.
     */
    public static final double MAX_HEALTH_VALUE = 1500.0D;

    /**
     * Melee can land at most once per 24 ticks.
     */
    private static final int MELEE_COOLDOWN_TICKS = 24;
    /**
     * Set after every charge completes, whether or not the boom actually fired.
     */
    private static final int SONIC_COOLDOWN_TICKS = 100;
    /**
     * Set by both bind methods, so the first sonic charge is held back for 160 ticks after
     * binding.
     */
    private static final int STARTING_SONIC_COOLDOWN_TICKS = 160;
    /**
     * Number of ticks the entity stands still between starting a charge and firing the boom.
     */
    private static final int SONIC_CHARGE_TICKS = 34;

    /**
     * Melee applies at 6 blocks or less and sonic only from 9 to 32, so targets between 6 and 9
     * blocks away are only chased.
     */
    private static final double MELEE_RANGE = 6.0D;
    private static final double SONIC_MIN_RANGE = 9.0D;
    private static final double SONIC_MAX_RANGE = 32.0D;

    /**
     * Used as the acquisition box inflation; an acquired target is kept out to 80 blocks (64 +
     * 16), which also matches FOLLOW_RANGE.
     */
    private static final double VISION_RANGE = 64.0D;
    /**
     * Corridor sampling starts at 0.8 and steps by 0.65, so it probes 0.8, 1.45, 2.1, 2.75, 3.4
     * and 4.05 ahead; the next step, 4.7, exceeds 4.5 and ends the loop.
     */
    private static final double BLOCK_BREAK_REACH = 4.5D;

    /**
     * Only the owner UUID is stored; getBoundOwner resolves the online player from it on demand.
     */
    private UUID ownerUUID;
    private UUID focusTargetUUID;
    /**
     * Non-null only between startSonicCharge and the end of that charge, or until a command or
     * hurt clears it.
     */
    private UUID sonicTargetUUID;

    private boolean tamed;
    /**
     * Set only by discardWithoutTaming, and makes shouldRewardSubjugation return false from then
     * on.
     */
    private boolean ownerDeathDismiss;

    /**
     * Each counter is decremented once per server AI tick until it reaches 0; a positive
     * sonicChargeTicks means a charge is in progress.
     */
    private int meleeCooldown;
    private int sonicCooldown;
    private int sonicChargeTicks;

    public KurayamiEntity(EntityType<? extends Warden> type, Level level) {
        super(type, level);
        // Persistence keeps the mob from despawning naturally, so only dissolve or death removes
        // it.
        this.setPersistenceRequired();
        this.xpReward = 50;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH_VALUE)
                .add(Attributes.MOVEMENT_SPEED, 0.21F)
                .add(Attributes.FOLLOW_RANGE, VISION_RANGE + 16.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 2.0D)
                .add(Attributes.ATTACK_DAMAGE, 36.0D);
    }

    /**
     * The focus UUID is set to the owner regardless of focus, so setTarget(focus) applies at once,
     * but from the next server tick the focus resolves to the owner. The 20 and 160 tick cooldowns
     * give a short grace period before attacks.
     */
    public void bindUntamed(ServerPlayer owner, LivingEntity focus) {
        this.ownerUUID = owner.getUUID();
        this.focusTargetUUID = owner.getUUID();
        this.tamed = false;
        this.ownerDeathDismiss = false;
        this.meleeCooldown = 20;
        this.sonicCooldown = STARTING_SONIC_COOLDOWN_TICKS;
        this.sonicChargeTicks = 0;
        this.sonicTargetUUID = null;
        this.setPose(Pose.STANDING);
        this.setHealth(this.getMaxHealth());
        this.setTarget(focus);
    }

    /**
     * focus may be null. If the owner is passed as focus, its UUID is still stored, but
     * isValidVisionTarget rejects the owner for a tamed entity, so the next tick acquires a
     * different target.
     */
    public void bindTamed(ServerPlayer owner, @Nullable LivingEntity focus) {
        this.ownerUUID = owner.getUUID();
        this.focusTargetUUID = focus == null ? null : focus.getUUID();
        this.tamed = true;
        this.ownerDeathDismiss = false;
        this.meleeCooldown = 20;
        this.sonicCooldown = STARTING_SONIC_COOLDOWN_TICKS;
        this.sonicChargeTicks = 0;
        this.sonicTargetUUID = null;
        this.setPose(Pose.STANDING);
        this.setHealth(this.getMaxHealth());

        if (focus != null && focus.isAlive() && focus != owner) {
            this.setTarget(focus);
        }
    }

    /**
     * Only a tamed entity obeys, and only its own owner. The owner, the owner's shikigami and
     * anything canTargetEntity refuses are ignored.
     */
    public void commandTarget(ServerPlayer owner, LivingEntity target) {
        if (!this.tamed || owner == null || target == null || !target.isAlive() || !isOwnedByPlayer(owner)) {
            return;
        }

        if (target == owner || isOwnedShikigami(owner, target) || !canTargetEntity(target)) {
            return;
        }

        // Clearing the charge state drops any pending boom, so it is never fired at the previous
        // target.
        this.focusTargetUUID = target.getUUID();
        this.sonicTargetUUID = null;
        this.sonicChargeTicks = 0;
        this.setTarget(target);
    }

    /**
     * Unlike commandTarget there is no tamed check, which is what lets hurt redirect an untamed
     * entity at a mob attacker; the entity itself is also rejected as a threat.
     */
    public void commandThreat(ServerPlayer owner, LivingEntity threat) {
        if (owner == null || threat == null || !threat.isAlive() || !isOwnedByPlayer(owner)) {
            return;
        }

        if (threat == owner || threat == this || isOwnedShikigami(owner, threat) || !canTargetEntity(threat)) {
            return;
        }

        this.focusTargetUUID = threat.getUUID();
        this.sonicTargetUUID = null;
        this.sonicChargeTicks = 0;
        this.setTarget(threat);
    }

    public boolean isTamedKurayami() {
        return this.tamed;
    }

    public boolean shouldRewardSubjugation() {
        // True only for an untamed entity that was not removed through discardWithoutTaming.
        return !this.tamed && !this.ownerDeathDismiss;
    }

    public boolean isOwnedByPlayer(Player player) {
        return this.ownerUUID != null && player != null && this.ownerUUID.equals(player.getUUID());
    }

    @Nullable
    public ServerPlayer getBoundOwner() {
        // Resolves the owner only on the server, and only while that player is online in this
        // level. Otherwise it returns null, which causes dismissal in customServerAiStep.
        if (!(this.level() instanceof ServerLevel level) || this.ownerUUID == null) {
            return null;
        }

        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(this.ownerUUID);
        return owner != null && owner.level() == level ? owner : null;
    }

    @Nullable
    private LivingEntity getFocusedEntity() {
        // Returns null when the UUID is unset, is not loaded in this level, is not living, or is
        // dead.
        if (!(this.level() instanceof ServerLevel level) || this.focusTargetUUID == null) {
            return null;
        }

        Entity entity = level.getEntity(this.focusTargetUUID);
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    public void discardWithoutTaming() {
        // The flag is set before removal, so shouldRewardSubjugation already reports false once
        // the entity is gone.
        this.ownerDeathDismiss = true;
        this.dissolve();
    }

    @Override
    public void aiStep() {
        // Any pose the Warden base logic sets during its step is reset to STANDING afterwards, on
        // both client and server.
        super.aiStep();

        if (this.getPose() != Pose.STANDING) {
            this.setPose(Pose.STANDING);
        }
    }

    /**
     * Does not call super, so this body replaces the inherited server AI step rather than
     * extending it.
     */
    @Override
    protected void customServerAiStep() {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        if (this.getPose() != Pose.STANDING) {
            this.setPose(Pose.STANDING);
        }

        // Runs before the owner check, so darkness is still stripped on the tick the entity is
        // dismissed.
        this.removeKurayamiDarkness(level);

        // Cooldowns tick down even with no target, so a target that reappears may be hit
        // immediately.
        if (this.meleeCooldown > 0) {
            this.meleeCooldown--;
        }

        if (this.sonicCooldown > 0) {
            this.sonicCooldown--;
        }

        ServerPlayer owner = this.getBoundOwner();
        // Dismisses when the owner is offline, in another level or dead; getBoundOwner returns
        // null for the first two cases.
        if (owner == null || !owner.isAlive()) {
            this.discardWithoutTaming();
            return;
        }

        LivingEntity target = this.getFocusedEntity();
        // A focus that fails validation is replaced. For an untamed entity, acquireVisionTarget
        // returns the owner, so its focus always snaps back to the owner.
        if (!this.isValidVisionTarget(owner, target)) {
            target = this.acquireVisionTarget(owner);
            this.focusTargetUUID = target == null ? null : target.getUUID();
        }

        // With no target, any charge is abandoned. A tamed entity returns to its owner, while an
        // untamed one only halts horizontal motion.
        if (target == null) {
            this.setTarget(null);
            this.sonicChargeTicks = 0;
            this.sonicTargetUUID = null;

            if (this.tamed) {
                this.directFollowOwner(owner);
            } else {
                this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
            }

            return;
        }

        // Re-applied every tick so the inherited target field matches the UUID-resolved focus.
        this.setTarget(target);
        this.customCombatTick(level, owner, target);
    }

    /**
     * The owner checks come before the distance test, so an untamed entity keeps its owner as
     * target at any range and without line of sight. Other targets are kept within 80 blocks if
     * visible, or within 16 even when hidden. For example, a mob 20 blocks away behind a wall is
     * dropped, while one 14 blocks away is kept.
     */
    private boolean isValidVisionTarget(ServerPlayer owner, @Nullable LivingEntity target) {
        if (target == null || !target.isAlive() || target.isRemoved()) {
            return false;
        }

        if (!this.canTargetEntity(target)) {
            return false;
        }

        if (this.tamed && target == owner) {
            return false;
        }

        if (!this.tamed && target == owner) {
            return owner.isAlive();
        }

        if (target.distanceTo(this) > VISION_RANGE + 16.0D) {
            return false;
        }

        return this.hasLineOfSight(target) || target.distanceTo(this) <= 16.0D;
    }

    @Nullable
    private LivingEntity acquireVisionTarget(ServerPlayer owner) {
        // An untamed entity only ever acquires its owner. A tamed one picks the nearest hostile
        // by squared distance inside a box inflated by 64. Each candidate must be visible or
        // within 12 blocks, and must not be the owner or any shikigami of that owner.
        if (!this.tamed) {
            return owner.isAlive() ? owner : null;
        }

        // The box extends 64 blocks on every side, so a corner candidate can be about 110.9 blocks
        // away (64 times the square root of 3). isValidVisionTarget drops such a target beyond 80
        // on the next tick.
        AABB range = this.getBoundingBox().inflate(VISION_RANGE);

        return this.level()
                .getEntitiesOfClass(LivingEntity.class, range, entity -> {
                    if (entity == this) return false;
                    if (!(entity instanceof Monster)) return false;
                    if (!entity.isAlive()) return false;
                    if (!this.canTargetEntity(entity)) return false;
                    if (entity == owner) return false;
                    if (this.isOwnedShikigami(owner, entity)) return false;
                    return this.hasLineOfSight(entity) || entity.distanceTo(this) <= 12.0D;
                })
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    /**
     * Branches are checked in priority order: finish a charge in progress, melee in range, start a
     * new charge, otherwise chase. Each branch except the chase returns early.
     */
    private void customCombatTick(ServerLevel level, ServerPlayer owner, LivingEntity target) {
        this.faceTarget(target);

        double distance = this.distanceTo(target);

        // While charging, the entity stands still. The boom fires on the tick the counter reaches
        // 0, only if the stored target still resolves, passes validation and is within 36 blocks
        // (32 + 4).
        if (this.sonicChargeTicks > 0) {
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
            this.sonicChargeTicks--;

            if (this.sonicChargeTicks == 0) {
                LivingEntity sonicTarget = this.getSonicTarget(level);
                if (sonicTarget != null && this.isValidVisionTarget(owner, sonicTarget) && this.distanceTo(sonicTarget) <= SONIC_MAX_RANGE + 4.0D) {
                    this.fireSonicBoom(level, sonicTarget);
                }

                this.sonicTargetUUID = null;
                this.sonicCooldown = SONIC_COOLDOWN_TICKS;
            }

            return;
        }

        // Inside melee range it stops moving and swings whenever the cooldown has expired, which
        // is every 24 ticks while the target stays close.
        if (distance <= MELEE_RANGE) {
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);

            if (this.meleeCooldown <= 0) {
                this.meleeAttack(target);
                this.meleeCooldown = MELEE_COOLDOWN_TICKS;
            }

            return;
        }

        // The tickCount check blocks charging during the entity's first 100 ticks. Line of sight
        // is needed only to start a charge; at firing time isValidVisionTarget also accepts a
        // hidden target within 16 blocks.
        if (this.tickCount > 100 && distance >= SONIC_MIN_RANGE && distance <= SONIC_MAX_RANGE
                && this.sonicCooldown <= 0 && this.hasLineOfSight(target)) {
            this.startSonicCharge(target);
            return;
        }

        this.directChase(target, true);
    }

    /**
     * Movement is horizontal only. A target almost directly above or below gives a flat length
     * under 0.001, so the entity neither moves nor breaks blocks that tick.
     */
    private void directChase(LivingEntity target, boolean breakBlocks) {
        this.faceTarget(target);

        Vec3 delta = target.position().subtract(this.position());
        Vec3 flat = new Vec3(delta.x, 0.0D, delta.z);

        if (flat.lengthSqr() < 0.001D) {
            return;
        }

        Vec3 direction = flat.normalize();

        if (breakBlocks) {
            this.breakChaseCorridor(direction);
            this.autoJumpStep(direction);
        }

        // It moves itself with move() at 0.18 on the ground or 0.11 in the air, keeps its vertical
        // velocity, and also points navigation and the move control at the target.
        double speed = this.onGround() ? 0.18D : 0.11D;

        Vec3 current = this.getDeltaMovement();
        Vec3 motion = new Vec3(direction.x * speed, current.y, direction.z * speed);
        this.setDeltaMovement(motion);
        this.move(MoverType.SELF, motion);
        this.hasImpulse = true;

        this.getNavigation().moveTo(target, 0.725D);
        this.getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 0.725D);
    }

    /**
     * Samples a box ahead of the entity: six reach steps, five columns spaced 0.75 apart (offsets
     * −1.5 to 1.5 along the perpendicular right vector) and six levels from the feet to 5 above.
     * That gives 180 samples, several of which can map to the same block.
     */
    private void breakChaseCorridor(Vec3 direction) {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        Vec3 flat = new Vec3(direction.x, 0.0D, direction.z);
        if (flat.lengthSqr() < 0.01D) {
            return;
        }

        flat = flat.normalize();

        int floorY = Mth.floor(this.getY());
        int minY = floorY;
        int maxY = floorY + 5;

        Vec3 right = new Vec3(-flat.z, 0.0D, flat.x);

        for (double reach = 0.8D; reach <= BLOCK_BREAK_REACH; reach += 0.65D) {
            Vec3 frontCenter = this.position().add(flat.scale(reach));

            for (int col = -2; col <= 2; col++) {
                Vec3 sample = frontCenter.add(right.scale(col * 0.75D));

                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = BlockPos.containing(sample.x, y, sample.z);

                    // At feet level, a block is broken only if its centre lies at least 0.8 ahead
                    // along the heading, so blocks beside or just behind the feet are left alone.
                    if (pos.getY() == floorY) {
                        Vec3 toBlock = new Vec3(
                                pos.getX() + 0.5D - this.getX(),
                                0.0D,
                                pos.getZ() + 0.5D - this.getZ()
                        );

                        if (toBlock.dot(flat) < 0.8D) {
                            continue;
                        }
                    }

                    BlockState state = level.getBlockState(pos);
                    // Air is skipped, and so is any block with a negative destroy speed, which the
                    // game uses for unbreakable blocks.
                    if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F) {
                        continue;
                    }

                    // Passing true drops the block's items, and the entity is recorded as the
                    // breaker.
                    level.destroyBlock(pos, true, this);
                    level.sendParticles(
                            ParticleTypes.POOF,
                            pos.getX() + 0.5D,
                            pos.getY() + 0.5D,
                            pos.getZ() + 0.5D,
                            4,
                            0.25D,
                            0.25D,
                            0.25D,
                            0.02D
                    );
                }
            }
        }
    }

    /**
     * Probes 1.3 blocks ahead (half of the 1.8 width, plus 0.4) just above the feet. If that block
     * is solid and the one above is air, the entity jumps with an upward velocity of 0.42.
     */
    private void autoJumpStep(Vec3 flat) {
        if (!this.onGround()) {
            return;
        }

        BlockPos stepPos = BlockPos.containing(
                this.getX() + flat.x * (this.getBbWidth() * 0.5D + 0.4D),
                this.getY() + 0.1D,
                this.getZ() + flat.z * (this.getBbWidth() * 0.5D + 0.4D)
        );

        if (!this.level().getBlockState(stepPos).isAir()
                && this.level().getBlockState(stepPos.above()).isAir()) {
            this.setDeltaMovement(this.getDeltaMovement().x, 0.42D, this.getDeltaMovement().z);
            this.hasImpulse = true;
        }
    }

    /**
     * Beyond 70 blocks it teleports behind the owner; from 12 to 70 it chases without breaking
     * blocks; within 12 it stops.
     */
    private void directFollowOwner(ServerPlayer owner) {
        double distance = this.distanceTo(owner);

        if (distance > 70.0D) {
            Vec3 look = owner.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0.0D, look.z);

            // When the owner looks straight up or down, the flattened look vector is nearly zero,
            // so the facing is rebuilt from yaw alone.
            if (flat.lengthSqr() < 0.001D) {
                flat = Vec3.directionFromRotation(0.0F, owner.getYRot());
            } else {
                flat = flat.normalize();
            }

            // The landing spot is 6 blocks opposite the owner's horizontal facing, at the owner's
            // Y.
            Vec3 back = owner.position().subtract(flat.scale(6.0D));
            this.teleportTo(back.x(), owner.getY(), back.z());
            return;
        }

        if (distance > 12.0D) {
            this.directChase(owner, false);
            return;
        }

        this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        this.getNavigation().stop();
    }

    private void faceTarget(LivingEntity target) {
        Vec3 delta = target.position().subtract(this.position());

        if (delta.lengthSqr() > 0.001D) {
            // Subtracting 90 converts the atan2 angle to game yaw, where 0 faces +Z. A target at
            // +Z gives 90 − 90 = 0, and one at +X gives 0 − 90 = −90.
            float yaw = (float) (Mth.atan2(delta.z, delta.x) * 180.0D / Math.PI) - 90.0F;

            this.setYRot(yaw);
            this.yBodyRot = yaw;
            this.yHeadRot = yaw;
        }

        this.getLookControl().setLookAt(target, 40.0F, 40.0F);
        this.lookAt(target, 40.0F, 40.0F);
    }

    private void meleeAttack(LivingEntity target) {
        this.swing(InteractionHand.MAIN_HAND);

        // Damage is the ATTACK_DAMAGE attribute, 36 by default. Knockback is applied only when
        // hurt reports that the damage landed.
        if (target.hurt(this.damageSources().mobAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE))) {
            Vec3 knock = target.position().subtract(this.position());

            if (knock.lengthSqr() > 0.001D) {
                // Adds 1.45 of horizontal velocity away from the entity plus a fixed 0.45 upward.
                Vec3 push = knock.normalize().scale(1.45D);
                target.push(push.x, 0.45D, push.z);
            }
        }
    }

    private void startSonicCharge(LivingEntity target) {
        // Stores the UUID chosen at charge start; getSonicTarget resolves it again when the
        // countdown ends.
        this.sonicTargetUUID = target.getUUID();
        this.sonicChargeTicks = SONIC_CHARGE_TICKS;
        this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);

        this.playSound(SoundEvents.WARDEN_SONIC_CHARGE, 3.0F, 0.75F);

        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(
                    ParticleTypes.SCULK_SOUL,
                    this.getX(),
                    this.getY() + this.getBbHeight() * 0.55D,
                    this.getZ(),
                    45,
                    this.getBbWidth() * 0.3D,
                    this.getBbHeight() * 0.2D,
                    this.getBbWidth() * 0.3D,
                    0.06D
            );
        }
    }

    @Nullable
    private LivingEntity getSonicTarget(ServerLevel level) {
        // Does not check whether the target is alive; the caller checks it with
        // isValidVisionTarget before firing.
        if (this.sonicTargetUUID == null) {
            return null;
        }

        Entity entity = level.getEntity(this.sonicTargetUUID);
        return entity instanceof LivingEntity living ? living : null;
    }

    private void fireSonicBoom(ServerLevel level, LivingEntity target) {
        // The beam starts 0.45 below the entity's eyes and aims at the target's eyes.
        Vec3 start = this.getEyePosition().subtract(0.0D, 0.45D, 0.0D);
        Vec3 path = target.getEyePosition().subtract(start);
        Vec3 direction = path.normalize();
        // Draws one particle per block and overshoots the target. For a path of 20.3, steps is 27,
        // so particles appear from 1 to 26 blocks out, about 5.7 past the target.
        int steps = (int) Math.floor(path.length()) + 7;

        for (int i = 1; i < steps; i++) {
            Vec3 point = start.add(direction.scale(i));
            level.sendParticles(ParticleTypes.SONIC_BOOM, point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 3.0F, 0.85F);

        // Damage is a fixed 14 rather than the attack attribute. Knockback is scaled by one minus
        // the target's knockback resistance, so a target with resistance 1 is not pushed.
        if (target.hurt(level.damageSources().sonicBoom(this), 14.0F)) {
            double vertical = 0.65D * (1.0D - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            double horizontal = 3.2D * (1.0D - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            target.push(direction.x() * horizontal, direction.y() * vertical, direction.z() * horizontal);
        }
    }

    private void removeKurayamiDarkness(ServerLevel level) {
        // Runs on every tenth tick and clears darkness from server players inside a box extending
        // 36 blocks around the entity.
        if (this.tickCount % 10 != 0) {
            return;
        }

        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, this.getBoundingBox().inflate(36.0D))) {
            player.removeEffect(MobEffects.DARKNESS);
        }
    }

    private void dissolve() {
        // Particles and sound are produced only on the server, but discard runs in every case.
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(
                    ParticleTypes.SQUID_INK,
                    this.getX(),
                    this.getY() + this.getBbHeight() * 0.5D,
                    this.getZ(),
                    85,
                    this.getBbWidth() * 0.45D,
                    this.getBbHeight() * 0.25D,
                    this.getBbWidth() * 0.45D,
                    0.04D
            );

            level.playSound(null, this.blockPosition(), ModSounds.ABYSS_DISMISS.get(), SoundSource.HOSTILE, 1.2F, 0.45F);
        }

        this.discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();

        if (attacker instanceof Player player) {
            // Hits from its own owner are fully ignored while tamed: no damage and no retargeting.
            if (this.tamed && this.isOwnedByPlayer(player)) {
                return false;
            }

            // Any other living server player who deals a hit becomes the focus, and whichever
            // branch is taken sets that attacker as target; any charge in progress is cancelled.
            if (player instanceof ServerPlayer serverPlayer && serverPlayer.isAlive()) {
                ServerPlayer owner = this.getBoundOwner();

                if (!this.tamed && owner != null && serverPlayer.getUUID().equals(owner.getUUID())) {
                    this.focusTargetUUID = owner.getUUID();
                    this.setTarget(owner);
                } else {
                    this.focusTargetUUID = serverPlayer.getUUID();
                    this.setTarget(serverPlayer);
                }

                this.sonicTargetUUID = null;
                this.sonicChargeTicks = 0;
            }
        } else if (attacker instanceof LivingEntity living) {
            if (living.isAlive() && !this.tamed) {
                ServerPlayer owner = this.getBoundOwner();
                if (owner != null) {
                    this.commandThreat(owner, living);
                }
            }
        }

        // Reached in every case except an owner hit on a tamed entity, so that is the only case
        // where damage is blocked here.
        return super.hurt(source, amount);
    }

    /**
     * The entity itself counts as owned. Otherwise only the listed shikigami types are checked
     * against the owner, and anything else returns false.
     */
    private boolean isOwnedShikigami(ServerPlayer owner, LivingEntity entity) {
        if (entity == this) {
            return true;
        }

        if (entity instanceof DivineDogEntity dog) {
            return dog.isOwnedByPlayer(owner);
        }

        if (entity instanceof RabbitEscapeEntity rabbit) {
            return rabbit.isOwnedByPlayer(owner);
        }

        if (entity instanceof ElectricPhantomEntity phantom) {
            return phantom.isOwnedByPlayer(owner);
        }

        if (entity instanceof ToadEntity toad) {
            return toad.isOwnedByPlayer(owner);
        }

        if (entity instanceof RestorationHorseEntity horse) {
            return horse.isOwnedByPlayer(owner);
        }

        if (entity instanceof RagingHoglinEntity hoglin) {
            return hoglin.isOwnedByPlayer(owner);
        }

        if (entity instanceof KurayamiEntity kurayami) {
            return kurayami.isOwnedByPlayer(owner);
        }

        return false;
    }

    @Override
    public boolean canTargetEntity(@Nullable Entity entity) {
        // A tamed entity never targets its owner. In every case the candidate must be living, in
        // the same level, not in creative or spectator, not invulnerable, not dying, and inside
        // the world border.
        if (entity instanceof Player player && this.tamed && this.isOwnedByPlayer(player)) {
            return false;
        }

        return entity instanceof LivingEntity living
                && this.level() == entity.level()
                && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity)
                && !living.isInvulnerable()
                && !living.isDeadOrDying()
                && this.level().getWorldBorder().isWithinBounds(living.getBoundingBox());
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // The same 1.8 by 5.8 size is used for every pose.
        return EntityDimensions.scalable(1.8F, 5.8F);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);

        if (this.ownerUUID != null) {
            tag.putUUID("OwnerUUID", this.ownerUUID);
        }

        if (this.focusTargetUUID != null) {
            tag.putUUID("FocusTargetUUID", this.focusTargetUUID);
        }

        if (this.sonicTargetUUID != null) {
            tag.putUUID("SonicTargetUUID", this.sonicTargetUUID);
        }

        tag.putBoolean("TamedKurayami", this.tamed);
        tag.putBoolean("OwnerDeathDismiss", this.ownerDeathDismiss);
        tag.putInt("MeleeCooldown", this.meleeCooldown);
        tag.putInt("SonicCooldown", this.sonicCooldown);
        tag.putInt("SonicChargeTicks", this.sonicChargeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);

        if (tag.hasUUID("OwnerUUID")) {
            this.ownerUUID = tag.getUUID("OwnerUUID");
        }

        // Falls back to the FocusPlayerUUID key when FocusTargetUUID is absent.
        if (tag.hasUUID("FocusTargetUUID")) {
            this.focusTargetUUID = tag.getUUID("FocusTargetUUID");
        } else if (tag.hasUUID("FocusPlayerUUID")) {
            this.focusTargetUUID = tag.getUUID("FocusPlayerUUID");
        }

        if (tag.hasUUID("SonicTargetUUID")) {
            this.sonicTargetUUID = tag.getUUID("SonicTargetUUID");
        }

        // Missing keys read as false or 0, so an untagged entity loads untamed with no cooldowns,
        // while missing UUID keys leave those fields unchanged.
        this.tamed = tag.getBoolean("TamedKurayami");
        this.ownerDeathDismiss = tag.getBoolean("OwnerDeathDismiss");
        this.meleeCooldown = tag.getInt("MeleeCooldown");
        this.sonicCooldown = tag.getInt("SonicCooldown");
        this.sonicChargeTicks = tag.getInt("SonicChargeTicks");
    }
}
