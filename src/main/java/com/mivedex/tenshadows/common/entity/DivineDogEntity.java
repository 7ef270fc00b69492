/*
 * A tamed wolf whose synced variant id sets its name, base stats and particle style. bindToOwner
 * must be called to tie it to a player. On the server, each tick makes it sit while the owner
 * sneaks and teleports it to the owner beyond 50 blocks. It cannot attack its owner or take damage
 * from them. It cannot breed, takes no food, drops no experience, and saves its variant under its
 * own key.
 */
package com.mivedex.tenshadows.common.entity;

import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class DivineDogEntity extends Wolf {

    /**
     * Synced so that client-side reads such as getTailAngle see the server's variant.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
        SynchedEntityData.defineId(DivineDogEntity.class, EntityDataSerializers.INT);

    private int lifeParticlesTimer;

    public DivineDogEntity(EntityType<? extends Wolf> entityType, Level level) {
        super(entityType, level);
        // Killing the dog yields no experience.
        this.xpReward = 0;
    }

    /**
     * These base values match BLACK and WHITE. setDogVariant overwrites them for the chosen
     * variant.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 100.0D)
            .add(Attributes.ATTACK_DAMAGE, 12.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.36D)
            .add(Attributes.FOLLOW_RANGE, 40.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.25D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New dogs start as BLACK (id 0) until setDogVariant runs.
        builder.define(VARIANT, DivineDogVariant.BLACK.getId());
    }

    public DivineDogVariant getDogVariant() {
        // Unknown ids resolve to BLACK through byId.
        return DivineDogVariant.byId(this.entityData.get(VARIANT));
    }

    public void setDogVariant(DivineDogVariant variant) {
        this.entityData.set(VARIANT, variant.getId());
        this.setCustomName(Component.literal(variant.getDisplayName()));
        this.setCustomNameVisible(true);

        // Each attribute is changed only if the entity has it, which avoids a null dereference.
        if (this.getAttribute(Attributes.MAX_HEALTH) != null) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(variant.getMaxHealth());
        }
        if (this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(variant.getAttackDamage());
        }
        if (this.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
            this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(variant.getMovementSpeed());
        }
        // Runs after the base max health is updated, so the heal reaches the new maximum, for
        // example 180 for TOTALITY.
        this.setHealth(this.getMaxHealth());
    }

    public void bindToOwner(ServerPlayer owner) {
        // Marks the dog tamed, records the owner's UUID, and keeps it from despawning. All three
        // are needed for the owner checks in tick, canAttack and hurt.
        this.setTame(true, true);
        this.setOwnerUUID(owner.getUUID());
        this.setPersistenceRequired();
    }

    public boolean isOwnedByPlayer(Player player) {
        UUID owner = this.getOwnerUUID();
        // A dog with no owner never counts as owned.
        return owner != null && owner.equals(player.getUUID());
    }

    @Override
    public void tick() {
        super.tick();

        // Owner commands and teleport run only on the server. The client branch just counts ticks.
        if (!this.level().isClientSide) {
            LivingEntity owner = this.getOwner();
            if (owner instanceof Player player) {
                // Sneaking owner makes the dog sit; releasing lets it follow again
                if (player.isShiftKeyDown()) {
                    this.setTarget(null);
                    this.setOrderedToSit(true);
                    this.getNavigation().stop();
                } else if (this.isOrderedToSit()) {
                    this.setOrderedToSit(false);
                }

                // Compares squared distances to avoid a square root. 2500 is 50 blocks, and past
                // that the dog moves onto the owner's position and rotation.
                if (this.distanceToSqr(player) > 50.0D * 50.0D) {
                    this.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
                }
            }
        } else {
            lifeParticlesTimer++;
        }
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        LivingEntity owner = this.getOwner();
        // The owner is matched by UUID, so the dog refuses them as a target even when other checks
        // would allow it.
        if (owner != null && target.getUUID().equals(owner.getUUID())) {
            return false;
        }
        return super.canAttack(target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage caused by the owner is dropped. Damage from other entities, or from sources with
        // no entity, is handled normally.
        if (source.getEntity() instanceof Player player && this.isOwnedByPlayer(player)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    public float getTailAngle() {
        // Totality holds its tail lower, at 0.62 against 0.72 for the others.
        return getDogVariant().isTotality() ? 0.62F : 0.72F;
    }

    @Override
    public void aiStep() {
        super.aiStep();

        // Particles are sent only from the server. Totality emits every 4 ticks, others every 7.
        // At tickCount 28 both emit; at 8 only Totality does.
        if (this.level() instanceof ServerLevel serverLevel) {
            DivineDogVariant variant = this.getDogVariant();
            int interval = variant.isTotality() ? 4 : 7;
            if (this.tickCount % interval == 0) {
                double spread = variant.isTotality() ? 0.38D : 0.22D;
                serverLevel.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.45D, this.getZ(), 2, spread, 0.25D, spread, 0.01D);
                serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 0.35D, this.getZ(), variant.isTotality() ? 3 : 1, spread, 0.2D, spread, 0.015D);

                if (variant.isTotality()) {
                    serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 0.65D, this.getZ(), 1, 0.25D, 0.18D, 0.25D, 0.01D);
                }
            }
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // An owner with an empty hand gets SUCCESS without calling super, so the wolf's own
        // interactions (sitting, feeding) never run. Every other interaction passes.
        if (stack.isEmpty() && this.isOwnedByPlayer(player)) {
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved under this key; readAdditionalSaveData reads the same key.
        tag.putInt("TenShadowsVariant", this.getDogVariant().getId());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Goes through setDogVariant so loading also restores the name and stats; an unknown id
        // loads as BLACK. The saved health is put back after the variant's heal.
        float health = this.getHealth();
        this.setDogVariant(DivineDogVariant.byId(tag.getInt("TenShadowsVariant")));
        this.setHealth(health);
    }

    @Override
    @Nullable
    public Wolf getBreedOffspring(ServerLevel level, AgeableMob parent) {
        // Breeding never produces offspring.
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, so wolf feeding does not apply.
        return false;
    }

    @Override
    public void die(DamageSource source) {
        if (!this.level().isClientSide) {
            // Played with a null player so everyone nearby hears it, and before super.die.
            this.level().playSound(null, this.blockPosition(), ModSounds.ABYSS_DISMISS.get(), SoundSource.PLAYERS, 0.9F, 0.55F);
        }
        super.die(source);
    }
}
