/*
 * Drives a 300-health hoglin summoned for a player, with its vanilla goals replaced by logic run
 * in tick. A tamed hoglin follows its owner and fights whatever notifyOwnerCombat names; an
 * untamed one targets its owner. Each server tick counts down cooldowns and dissolves the hoglin
 * if the owner is absent or dead. It then either walks back to the owner, carries on a rush or
 * fights in melee, starting a rush now and then. A rush charges straight at the target, gaining
 * speed, breaking blocks and stepping up. It ends on contact with a hit that grows with rush
 * length, then the hoglin brakes and the rush cools down.
 */
package com.mivedex.tenshadows.common.entity;

import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class RagingHoglinEntity extends Hoglin {

    private UUID ownerUUID;
    /**
     * UUID of the current enemy; for an untamed hoglin this is normally the owner's own UUID.
     */
    private UUID commandedTargetUUID;

    private boolean tamed;
    /**
     * Set whenever the hoglin is removed through owner loss or discardWithoutTaming, which makes
     * shouldRewardSubjugation false.
     */
    private boolean ownerDeathDismiss;

    private boolean rushing;
    /**
     * Ticks into the current rush; speed and hit strength both scale with it.
     */
    private int rushTicks;
    /**
     * While above zero, beginRush refuses to start; endRush sets it to 100.
     */
    private int rushCooldownTicks;
    /**
     * Ticks of forced stop after a rush: 10 after a hit, 4 otherwise.
     */
    private int postRushBrakeTicks;
    /**
     * Ticks until the next melee strike; set to 24 after each strike.
     */
    private int normalAttackCooldown;
    /**
     * Ticks of normal combat (80, four seconds) before the hoglin tries a rush on its own.
     */
    private static final int RUSH_RETRY_INTERVAL = 80;
    private int ticksSinceLastRushAttempt;

    public RagingHoglinEntity(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setImmuneToZombification(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 300.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.ATTACK_DAMAGE, 7.0D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D)
                .add(Attributes.FOLLOW_RANGE, 96.0D);
    }

    @Override
    protected void registerGoals() {
        // Intentionally empty; movement and combat are driven from tick().
    }

    /**
     * Starts friendly: no target, all combat counters cleared and health refilled to 300.
     */
    public void bindTamed(ServerPlayer owner) {
        this.ownerUUID = owner.getUUID();
        this.tamed = true;
        this.ownerDeathDismiss = false;
        this.commandedTargetUUID = null;
        this.setPersistenceRequired();
        this.setImmuneToZombification(true);
        resetCombatState();
        this.setHealth(this.getMaxHealth());
    }

    /**
     * Starts hostile: the owner's UUID is the commanded target from the first tick.
     */
    public void bindUntamed(ServerPlayer owner) {
        this.ownerUUID = owner.getUUID();
        this.tamed = false;
        this.ownerDeathDismiss = false;
        this.commandedTargetUUID = owner.getUUID();
        this.setPersistenceRequired();
        this.setImmuneToZombification(true);
        resetCombatState();
        this.setHealth(this.getMaxHealth());
    }

    private void resetCombatState() {
        this.rushing = false;
        this.rushTicks = 0;
        this.rushCooldownTicks = 0;
        this.postRushBrakeTicks = 0;
        this.normalAttackCooldown = 0;
        this.ticksSinceLastRushAttempt = 0;
    }

    public boolean isTamedHoglin() {
        return tamed;
    }

    public boolean shouldRewardSubjugation() {
        return !tamed && !ownerDeathDismiss;
    }

    public boolean isOwnedByPlayer(Player player) {
        return ownerUUID != null && ownerUUID.equals(player.getUUID());
    }

    @Nullable
    public ServerPlayer getBoundOwner() {
        if (!(level() instanceof ServerLevel serverLevel) || ownerUUID == null) {
            return null;
        }

        // An owner in another level counts as absent: the hoglin can neither follow nor fight them.
        ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(ownerUUID);
        return owner != null && owner.level() == serverLevel ? owner : null;
    }

    @Nullable
    private LivingEntity getCommandedTarget() {
        if (!(level() instanceof ServerLevel serverLevel) || commandedTargetUUID == null) {
            return null;
        }

        return serverLevel.getEntity(commandedTargetUUID) instanceof LivingEntity living
                ? living
                : null;
    }

    /**
     * Called with an entity from one of the owner's fights; a tamed hoglin retargets it and, if
     * not rushing and off cooldown, charges straight away.
     */
    public void notifyOwnerCombat(LivingEntity involved) {
        if (involved == null || !involved.isAlive()) {
            return;
        }

        // Only tamed hoglins take up the owner's fights, and never against the owner.
        if (!tamed) {
            return;
        }

        if (ownerUUID != null && involved.getUUID().equals(ownerUUID)) {
            return;
        }

        commandedTargetUUID = involved.getUUID();

        if (!rushing && rushCooldownTicks <= 0) {
            beginRush();
        }
    }

    @Override
    public void tick() {
        super.tick();

        // Applied before the client-side return, so both sides keep the hoglin immune every tick.
        this.setImmuneToZombification(true);

        if (this.level().isClientSide) {
            return;
        }

        if (rushCooldownTicks > 0) {
            rushCooldownTicks--;
        }

        if (normalAttackCooldown > 0) {
            normalAttackCooldown--;
        }

        // Braking zeroes horizontal motion and keeps 15% of vertical, so -0.5 becomes -0.075; it
        // runs before combat code, which may set movement again later in the tick.
        if (postRushBrakeTicks > 0) {
            postRushBrakeTicks--;
            this.getNavigation().stop();
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y * 0.15D, 0.0D);
            this.hasImpulse = true;
        }

        ServerPlayer owner = getBoundOwner();

        if (owner == null || !owner.isAlive()) {
            // Marks the removal as owner loss so shouldRewardSubjugation turns false.
            ownerDeathDismiss = true;
            dissolve();
            return;
        }

        LivingEntity target = getCommandedTarget();

        // An untamed hoglin falls back to attacking its owner.
        if (!tamed && (target == null || !target.isAlive())) {
            target = owner;
            commandedTargetUUID = owner.getUUID();
        }

        // Only a tamed hoglin reaches this, since an untamed one has just taken the living owner
        // as its target.
        if (target == null || !target.isAlive()) {
            // endRush does nothing when no rush is in progress, so calling it every idle tick does
            // not restart the cooldown or the brake.
            endRush(owner, false);
            commandedTargetUUID = null;
            followOwner(owner);
            return;
        }

        if (rushing) {
            handleRush(owner, target);
        } else {
            ticksSinceLastRushAttempt++;
            handleNormalCombat(target);

            // After a rush ends, both the 100-tick cooldown and this counter restart, so a
            // self-started rush follows about 100 ticks later, the cooldown being the longer wait.
            if (rushCooldownTicks <= 0 && ticksSinceLastRushAttempt >= RUSH_RETRY_INTERVAL) {
                ticksSinceLastRushAttempt = 0;
                beginRush();
            }
        }
    }

    private void beginRush() {
        // Also guards the direct call from notifyOwnerCombat, so a running rush never restarts and
        // its rushTicks keep climbing.
        if (rushing || rushCooldownTicks > 0) {
            return;
        }

        rushing = true;
        rushTicks = 0;
        ticksSinceLastRushAttempt = 0;

        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                    this.getX(), this.getY() + 0.8D, this.getZ(),
                    18, 0.45D, 0.35D, 0.45D, 0.04D);

            serverLevel.playSound(null, this.blockPosition(),
                    ModSounds.ABYSS_SUMMON.get(), SoundSource.HOSTILE,
                    0.75F, 0.55F);
        }
    }

    private void handleRush(ServerPlayer owner, LivingEntity target) {
        rushTicks++;

        // Charge straight at the target, speeding up the longer the rush lasts.
        Vec3 toTarget = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(toTarget.x, 0.0D, toTarget.z);

        // When the target is almost straight above or below, the charge follows the hoglin's
        // facing instead of an unstable direction.
        if (horizontal.lengthSqr() < 0.01D) {
            horizontal = Vec3.directionFromRotation(0.0F, this.getYRot());
        }

        horizontal = horizontal.normalize();

        // Speed is 0.50 plus 0.012 per rush tick, capped at 1.20 from tick 59; at tick 25 it is
        // 0.80.
        double rushSpeed = 0.50D + Math.min(0.70D, rushTicks * 0.012D);
        this.setDeltaMovement(horizontal.scale(rushSpeed).add(0.0D, this.getDeltaMovement().y, 0.0D));
        // Velocity is set directly each tick; pathing runs alongside it at a higher multiplier.
        this.getNavigation().moveTo(target, 1.75D);

        // Subtracting 90 degrees from atan2 gives the game's yaw, where 0 faces +Z: a heading of
        // (0, 0, 1) gives atan2 90 and yaw 0.
        this.setYRot((float) (Math.toDegrees(Math.atan2(horizontal.z, horizontal.x)) - 90.0D));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();

        // Counts as contact when the boxes touch after growing the hoglin's by 0.55, or the
        // centres are under 2.2 blocks apart.
        boolean hitTarget = this.getBoundingBox().inflate(0.55D).intersects(target.getBoundingBox())
                || this.distanceTo(target) < 2.20D;

        if (hitTarget) {
            applyRushHit(target);
            endRush(owner, true);
        } else {
            // Clear blocks along the charge path and hop up single steps.
            breakRushCorridor(horizontal);
            autoJumpStep(horizontal);
        }
    }

    private void applyRushHit(LivingEntity target) {
        // For a 40-tick rush, 2 seconds, damage is 11.5, knockback 1.3 and lift 0.46; damage
        // reaches its cap of 30 at about 6.1 seconds.
        float rushSeconds = rushTicks / 20.0F;
        float damage = (float) Math.min(30.0D, 2.5D + (rushSeconds * 4.5D));
        double knockbackPower = Math.min(3.25D, 0.6D + (rushSeconds * 0.35D));
        double vertical = 0.30D + Math.min(0.70D, rushSeconds * 0.08D);

        target.hurt(this.damageSources().mobAttack(this), damage);

        Vec3 knockback = target.position().subtract(this.position());
        if (knockback.lengthSqr() < 0.01D) {
            knockback = this.getLookAngle();
        }

        target.setDeltaMovement(knockback.normalize().scale(knockbackPower).add(0.0D, vertical, 0.0D));
        // Flags the target's new velocity so it is sent to clients, which matters for player
        // targets.
        target.hurtMarked = true;

        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CRIT,
                    target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
                    24, 0.35D, 0.45D, 0.35D, 0.08D);

            serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                    target.getX(), target.getY() + 1.0D, target.getZ(),
                    16, 0.35D, 0.35D, 0.35D, 0.03D);

            serverLevel.playSound(null, BlockPos.containing(target.position()),
                    ModSounds.ABYSS_DISMISS.get(), SoundSource.HOSTILE,
                    1.0F, 0.65F);
        }
    }

    private void endRush(ServerPlayer owner, boolean hit) {
        if (!rushing && rushTicks == 0) {
            return;
        }

        rushing = false;
        rushTicks = 0;

        // Five-second recharge before the next rush; brake longer after a hit.
        rushCooldownTicks = 20 * 5;
        postRushBrakeTicks = hit ? 10 : 4;
        ticksSinceLastRushAttempt = 0;

        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.hasImpulse = true;
    }

    /**
     * Clears a short forward corridor, three blocks wide and three high, ahead of the charge.
     */
    private void breakRushCorridor(Vec3 direction) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 forward = new Vec3(direction.x, 0.0D, direction.z);

        if (forward.lengthSqr() < 0.01D) {
            return;
        }

        forward = forward.normalize();

        // The corridor covers the foot-level block row and the two above it.
        int minY = Mth.floor(this.getY());
        int maxY = minY + 2;
        // Perpendicular to forward; offsets -1, 0 and 1 along it give three side-by-side lanes.
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);

        double startDistance = 0.50D;
        double endDistance = 5.0D;
        double step = 0.7D;

        // Samples at 0.5, 1.2, 1.9, 2.6, 3.3, 4.0 and 4.7 blocks ahead, 63 points in all; a block
        // hit twice is air after the first break and is skipped.
        for (double distance = startDistance; distance <= endDistance; distance += step) {
            Vec3 centre = this.position().add(forward.scale(distance));

            for (int offset = -1; offset <= 1; offset++) {
                Vec3 sample = centre.add(side.scale(offset));

                for (int y = minY; y <= maxY; y++) {
                    BlockPos target = BlockPos.containing(sample.x, y, sample.z);

                    if (target.getY() < minY) {
                        continue;
                    }

                    // At foot level, only clear blocks that lie well ahead in the charge direction.
                    if (target.getY() == minY) {
                        Vec3 blockDirection = new Vec3(
                                (target.getX() + 0.5D) - this.getX(),
                                0.0D,
                                (target.getZ() + 0.5D) - this.getZ()
                        );

                        // With forward normalized, the dot is how far ahead the block centre lies;
                        // foot-level blocks less than 0.6 ahead, such as those beside the hoglin,
                        // stay in place.
                        if (blockDirection.dot(forward) < 0.6D) {
                            continue;
                        }
                    }

                    BlockState state = serverLevel.getBlockState(target);

                    // A negative destroy speed marks unbreakable blocks, which the charge leaves
                    // intact.
                    if (state.isAir() || state.getDestroySpeed(serverLevel, target) < 0.0F) {
                        continue;
                    }

                    // Breaks with drops, naming the hoglin as the breaker.
                    serverLevel.destroyBlock(target, true, this);
                    serverLevel.sendParticles(ParticleTypes.POOF,
                            target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D,
                            5, 0.25D, 0.25D, 0.25D, 0.02D);
                }
            }
        }
    }

    /**
     * Safe hoglin-style stair-stepping. This only replaces vertical velocity and never forces XZ.
     */
    private void autoJumpStep(Vec3 direction) {
        if (!this.onGround()) {
            return;
        }

        // Probes half the body width plus 0.3 ahead of the centre and 0.1 above the feet, just
        // past the front edge.
        BlockPos forward = BlockPos.containing(
                this.getX() + direction.x * (this.getBbWidth() * 0.5D + 0.30D),
                this.getY() + 0.10D,
                this.getZ() + direction.z * (this.getBbWidth() * 0.5D + 0.30D)
        );

        // Jumps only for a one-block step: a non-air block ahead with air above it; a taller wall
        // gives no jump.
        if (!this.level().getBlockState(forward).isAir()
                && this.level().getBlockState(forward.above()).isAir()) {
            this.setDeltaMovement(this.getDeltaMovement().x, 0.42D, this.getDeltaMovement().z);
            this.hasImpulse = true;
        }
    }

    private void handleNormalCombat(LivingEntity target) {
        // Outside rush mode: chase the target and strike in melee range on a cooldown.
        double distance = this.distanceTo(target);
        Vec3 direction = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);

        if (horizontal.lengthSqr() > 0.01D) {
            horizontal = horizontal.normalize();
            this.setYRot((float) (Math.toDegrees(Math.atan2(horizontal.z, horizontal.x)) - 90.0D));
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
        }

        // Beyond 2.65 blocks the hoglin chases; within it, it stops and strikes.
        if (distance > 2.65D) {
            this.getNavigation().moveTo(target, 1.35D);

            if (horizontal.lengthSqr() > 0.01D) {
                double fallbackChaseSpeed = 0.28D;
                Vec3 current = this.getDeltaMovement();
                // Pushes a fixed 0.28 per tick toward the target alongside navigation, replacing
                // horizontal motion but keeping vertical.
                this.setDeltaMovement(horizontal.x * fallbackChaseSpeed, current.y, horizontal.z * fallbackChaseSpeed);
                this.hasImpulse = true;
            }

            if (horizontal.lengthSqr() > 0.01D) {
                autoJumpStep(horizontal);
            }
        } else {
            this.getNavigation().stop();

            if (normalAttackCooldown <= 0) {
                target.hurt(this.damageSources().mobAttack(this),
                        (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));

                Vec3 knockback = target.position().subtract(this.position());
                if (knockback.lengthSqr() < 0.01D) {
                    knockback = this.getLookAngle();
                }

                // A melee hit deals the 7.0 attack damage attribute and pushes the target 0.45
                // away and 0.12 up.
                target.setDeltaMovement(knockback.normalize().scale(0.45D).add(0.0D, 0.12D, 0.0D));
                target.hurtMarked = true;
                normalAttackCooldown = 24;
            }
        }
    }

    private void followOwner(ServerPlayer owner) {
        double distance = this.distanceTo(owner);

        // Over 42 blocks away it teleports three blocks behind the owner's look direction at the
        // owner's height; from 7 to 42 it walks; within 7 it stands still.
        if (distance > 42.0D) {
            // The look vector includes pitch, so an owner looking straight down pulls the landing
            // point onto their own position.
            Vec3 behindOwner = owner.position().subtract(owner.getLookAngle().normalize().scale(3.0D));
            this.teleportTo(behindOwner.x(), owner.getY(), behindOwner.z());
            this.getNavigation().stop();
        } else if (distance > 7.0D) {
            this.getNavigation().moveTo(owner, 1.25D);
        } else {
            this.getNavigation().stop();
        }
    }

    /**
     * Lets other code remove the hoglin while marking it dismissed, so no subjugation reward
     * follows.
     */
    public void discardWithoutTaming() {
        this.ownerDeathDismiss = true;
        dissolve();
    }

    private void dissolve() {
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                    this.getX(), this.getY() + 0.9D, this.getZ(),
                    45, 0.55D, 0.35D, 0.55D, 0.04D);

            serverLevel.playSound(null, this.blockPosition(),
                    ModSounds.ABYSS_DISMISS.get(), SoundSource.HOSTILE,
                    0.95F, 0.75F);
        }

        this.discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only a tamed hoglin ignores its owner's damage; an untamed one can be fought by the
        // owner.
        if (tamed && source.getEntity() instanceof Player player && isOwnedByPlayer(player)) {
            return false;
        }

        return super.hurt(source, amount);
    }

    @Override
    public boolean isConverting() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);

        if (ownerUUID != null) {
            compound.putUUID("OwnerUUID", ownerUUID);
        }

        if (commandedTargetUUID != null) {
            compound.putUUID("CommandedTargetUUID", commandedTargetUUID);
        }

        compound.putBoolean("TamedHoglin", tamed);
        compound.putBoolean("OwnerDeathDismiss", ownerDeathDismiss);
        compound.putBoolean("Rushing", rushing);
        compound.putInt("RushTicks", rushTicks);
        compound.putInt("RushCooldownTicks", rushCooldownTicks);
        compound.putInt("NormalAttackCooldown", normalAttackCooldown);
        compound.putInt("PostRushBrakeTicks", postRushBrakeTicks);
        // Always writes true for zombification immunity, whatever the parent stored.
        compound.putBoolean("IsImmuneToZombification", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);

        if (compound.hasUUID("OwnerUUID")) {
            ownerUUID = compound.getUUID("OwnerUUID");
        }

        if (compound.hasUUID("CommandedTargetUUID")) {
            commandedTargetUUID = compound.getUUID("CommandedTargetUUID");
        }

        // Missing keys read as false and 0; ticksSinceLastRushAttempt is not saved and starts from
        // 0 after a load.
        tamed = compound.getBoolean("TamedHoglin");
        ownerDeathDismiss = compound.getBoolean("OwnerDeathDismiss");
        rushing = compound.getBoolean("Rushing");
        rushTicks = compound.getInt("RushTicks");
        rushCooldownTicks = compound.getInt("RushCooldownTicks");
        normalAttackCooldown = compound.getInt("NormalAttackCooldown");
        postRushBrakeTicks = compound.getInt("PostRushBrakeTicks");

        // Reapplied after the parent's read so the loaded hoglin stays immune whatever the tag
        // held.
        this.setImmuneToZombification(true);
    }
}
