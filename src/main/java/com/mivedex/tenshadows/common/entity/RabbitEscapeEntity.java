/*
 * Runs a short-lived rabbit that chases one bound living target for a player, strikes it once on
 * contact, then vanishes. bind records the owner and target as UUIDs. Each server tick resolves
 * both again through getBoundOwner and getBoundTarget and dissolves the rabbit once either is
 * gone, the target is dead or its life counter passes 100. Those UUIDs, the counter and the hit
 * flag go into the entity's saved data, so a reloaded rabbit carries on. The owner cannot damage
 * it, and it can neither breed nor be fed.
 */
package com.mivedex.tenshadows.common.entity;

import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class RabbitEscapeEntity extends Rabbit {

    /**
     * Owner and target are kept as UUIDs rather than references so they survive saving and are
     * looked up again each tick; both stay null until bind or a load that finds the keys.
     */
    private UUID ownerUUID;
    private UUID targetUUID;
    /**
     * Counts server ticks only; tick dissolves the rabbit on the 101st, about five seconds at 20
     * ticks per second.
     */
    private int lifeTicks;
    /**
     * Set just before the single contact hit so the strike can happen at most once, and saved with
     * the entity.
     */
    private boolean struck;

    public RabbitEscapeEntity(EntityType<? extends Rabbit> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setNoGravity(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.58D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    /**
     * Must follow spawning: with ownerUUID still null, getBoundOwner returns null and the first
     * server tick dissolves the rabbit.
     */
    public void bind(ServerPlayer owner, LivingEntity target) {
        this.ownerUUID = owner.getUUID();
        this.targetUUID = target.getUUID();
        // Persistence keeps the game from despawning it by distance before its short life ends.
        this.setPersistenceRequired();
        this.setTarget(target);
        this.setNoGravity(false);
    }

    @Nullable
    public LivingEntity getBoundTarget() {
        // Only a server level can resolve entities by UUID, and the lookup covers this rabbit's
        // own level only, so a target in another level reads as null.
        if (!(level() instanceof ServerLevel serverLevel) || targetUUID == null) {
            return null;
        }

        return serverLevel.getEntity(targetUUID) instanceof LivingEntity living
                ? living
                : null;
    }

    @Nullable
    public ServerPlayer getBoundOwner() {
        if (!(level() instanceof ServerLevel serverLevel) || ownerUUID == null) {
            return null;
        }

        // Null when the owner is offline; unlike the hoglin's lookup, there is no same-level
        // check, so an owner in another level still counts as present.
        return serverLevel.getServer().getPlayerList().getPlayer(ownerUUID);
    }

    public boolean isOwnedByPlayer(Player player) {
        return ownerUUID != null && ownerUUID.equals(player.getUUID());
    }

    @Override
    public void tick() {
        super.tick();

        if (this.level().isClientSide) {
            return;
        }

        this.lifeTicks++;
        this.setNoGravity(false);

        LivingEntity target = getBoundTarget();
        ServerPlayer owner = getBoundOwner();

        // Any one of these ends the rabbit without a hit.
        if (owner == null || target == null || !target.isAlive() || this.lifeTicks > 100) {
            dissolve();
            return;
        }

        // Caps falling speed at 0.42 per tick and keeps horizontal motion; for example a y
        // velocity of -0.8 becomes -0.42.
        if (!this.onGround() && this.getDeltaMovement().y < -0.42D) {
            this.setDeltaMovement(this.getDeltaMovement().x, -0.42D, this.getDeltaMovement().z);
        }

        this.getLookControl().setLookAt(target, 50.0F, 50.0F);

        // Repaths on every fourth tick, or as soon as the current path is finished, rather than
        // every tick.
        if (this.tickCount % 4 == 0 || this.getNavigation().isDone()) {
            this.getNavigation().moveTo(target, 1.52D);
        }

        // Squared distance 2.05 is a range of about 1.43 blocks; the hit uses the 3.0 attack
        // damage attribute.
        if (!this.struck && this.distanceToSqr(target) <= 2.05D) {
            this.struck = true;
            target.hurt(this.damageSources().mobAttack(this),
                    (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
            dissolve();
        }
    }

    private void dissolve() {
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                    this.getX(), this.getY() + 0.2D, this.getZ(),
                    12, 0.14D, 0.08D, 0.14D, 0.012D);

            serverLevel.sendParticles(ParticleTypes.PORTAL,
                    this.getX(), this.getY() + 0.15D, this.getZ(),
                    10, 0.16D, 0.08D, 0.16D, 0.025D);

            serverLevel.playSound(null, this.blockPosition(),
                    ModSounds.ABYSS_DISMISS.get(), SoundSource.PLAYERS,
                    0.45F, 1.55F);
        }

        // Runs on every path, so the rabbit is removed even where no effects are sent.
        this.discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returning false drops any damage whose source entity is the owning player; every other
        // source goes to normal damage handling.
        if (source.getEntity() instanceof Player player && isOwnedByPlayer(player)) {
            return false;
        }

        return super.hurt(source, amount);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);

        if (ownerUUID != null) {
            compound.putUUID("OwnerUUID", ownerUUID);
        }

        if (targetUUID != null) {
            compound.putUUID("TargetUUID", targetUUID);
        }

        compound.putInt("LifeTicks", lifeTicks);
        compound.putBoolean("Struck", struck);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);

        if (compound.hasUUID("OwnerUUID")) {
            ownerUUID = compound.getUUID("OwnerUUID");
        }

        if (compound.hasUUID("TargetUUID")) {
            targetUUID = compound.getUUID("TargetUUID");
        }

        // Missing keys read as 0 and false, so a rabbit saved without them restarts its full life.
        lifeTicks = compound.getInt("LifeTicks");
        struck = compound.getBoolean("Struck");
    }

    @Nullable
    @Override
    public Rabbit getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // Together with isFood and canMate, this keeps the summoned rabbit out of breeding.
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public boolean canMate(Animal otherAnimal) {
        return false;
    }
}
