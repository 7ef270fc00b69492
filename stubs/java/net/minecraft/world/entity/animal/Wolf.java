// Stand-in for Minecraft's net.minecraft.world.entity.animal.Wolf: a tameable wolf that sits, follows its owner and bites its target.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Wolf extends Animal {
    private boolean tame;
    @Nullable
    private UUID ownerUUID;
    private boolean orderedToSit;
    private int ownerHurtByTimestamp;
    private int ownerHurtTimestamp;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.MAX_HEALTH, 8.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D);
    }

    @Override
    protected void registerGoals() {
        // The game's wolf fills goal and target selectors and also begs and wanders, while this
        // one behaviour stands in for all of them.
        behaviours.add(this::wolfBehaviour);
    }

    /**
     * Sits when ordered; otherwise a tame wolf takes on whoever newly hurt its owner or was hurt by it, bites its
     * target, or walks back to its owner when more than a few blocks away.
     */
    private void wolfBehaviour() {
        if (orderedToSit) {
            navigation.stop();
            return;
        }
        LivingEntity owner = tame ? getOwner() : null;
        if (owner != null && owner.isAlive() && getTarget() == null) {
            LivingEntity foe = null;
            if (owner.getLastHurtByMobTimestamp() != ownerHurtByTimestamp) {
                ownerHurtByTimestamp = owner.getLastHurtByMobTimestamp();
                foe = owner.getLastHurtByMob();
            }
            if (foe == null && owner.getLastHurtMobTimestamp() != ownerHurtTimestamp) {
                ownerHurtTimestamp = owner.getLastHurtMobTimestamp();
                foe = owner.getLastHurtMob();
            }
            if (foe != null && foe != this && foe.isAlive() && canAttack(foe)
                    && !(foe instanceof Wolf other && other.tame && owner.getUUID().equals(other.ownerUUID))) {
                setTarget(foe);
            }
        }
        if (getTarget() != null) {
            meleeTarget(1.0D);
            return;
        }
        if (owner == null || !owner.isAlive()) {
            return;
        }
        // The wolf follows beyond 4 blocks (16 squared) and stops within that, while the game's
        // wolf starts past 10 blocks, stops at 2 and teleports when far behind.
        if (distanceToSqr(owner) > 16.0D) {
            navigation.moveTo(owner, 1.0D);
        } else {
            navigation.stop();
        }
    }

    /** Only the flag: the mod gives its tamed wolves their own health. */
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
    }

    @Nullable
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerUUID = uuid;
    }

    @Nullable
    public LivingEntity getOwner() {
        return ownerUUID == null ? null : level().getPlayerByUUID(ownerUUID);
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean sit) {
        this.orderedToSit = sit;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
        // The game writes no Tame key and treats a wolf as tame whenever an Owner is stored.
        tag.putBoolean("Tame", tame);
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.tame = tag.getBoolean("Tame");
        this.orderedToSit = tag.getBoolean("Sitting");
    }
}
