/*
 * A frog-based mob bound to one player that either follows that player (tamed) or repeatedly grabs
 * and ejects them (untamed), and that can store items and weak living mobs to release later. All
 * behaviour runs from tick on the server: it first resolves the owner, and if the owner is
 * offline, in another level or dead, it releases anything stored and removes itself. After that it
 * branches into the subjugation routine or the distance-banded follow and teleport logic. Stored
 * contents live in two lists that are written to and read from the entity's save data and emptied
 * by spitEverything. Ownership only exists after bindTamed or bindUntamed; with no owner UUID, the
 * first server tick removes the toad.
 */
package com.mivedex.tenshadows.common.entity;

import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ToadEntity extends Frog {

    /**
     * Null until a bind call or a load supplies it; while null, getBoundOwner returns null and
     * tick discards the toad.
     */
    private UUID ownerUUID;
    /**
     * Defaults to true, and readAdditionalSaveData uses the same default when the key is absent.
     */
    private boolean tamed = true;
    /**
     * Set only by tick just before discarding for a missing or dead owner, so
     * shouldRewardSubjugation can tell that removal apart from other removals.
     */
    private boolean ownerDeathDismiss;

    /**
     * 0 after binding, 1 after the owner is mounted, 2 after the owner is ejected; only the value
     * 2 is read, to start a rest period.
     */
    private int subjugationPhase;
    /**
     * Counts server ticks in untamed mode and is reset to 0 at each phase change, so every
     * threshold is measured from the last change.
     */
    private int subjugationTicks;

    private final List<ItemStack> swallowedItems = new ArrayList<>();
    /**
     * Each entry is a full entity save, including the type id, so spitEverything can recreate the
     * mob later.
     */
    private final List<CompoundTag> swallowedMobTags = new ArrayList<>();

    public ToadEntity(EntityType<? extends Frog> entityType, Level level) {
        super(entityType, level);
        // Zero experience is dropped when this mob dies.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 150.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.FOLLOW_RANGE, 80.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.75);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
    }


    /**
     * Same as bindTamed.
     */
    public void bind(ServerPlayer player) {
        bindTamed(player);
    }

    /**
     * Resets every ownership and subjugation field, marks the toad as not despawning and restores
     * full health (150 by the attributes above).
     */
    public void bindTamed(ServerPlayer player) {
        this.ownerUUID = player.getUUID();
        this.tamed = true;
        this.ownerDeathDismiss = false;
        this.subjugationPhase = 0;
        this.subjugationTicks = 0;
        setPersistenceRequired();
        setHealth(getMaxHealth());
    }

    /**
     * Identical to bindTamed except tamed is false, so the next tick starts the subjugation
     * routine with its counter at 0.
     */
    public void bindUntamed(ServerPlayer player) {
        this.ownerUUID = player.getUUID();
        this.tamed = false;
        this.ownerDeathDismiss = false;
        this.subjugationPhase = 0;
        this.subjugationTicks = 0;
        setPersistenceRequired();
        setHealth(getMaxHealth());
    }

    public boolean isTamedToad() {
        return tamed;
    }

    /**
     * True only for an untamed toad that was not removed through loss of its owner.
     */
    public boolean shouldRewardSubjugation() {
        return !tamed && !ownerDeathDismiss;
    }

    public boolean isOwnedByPlayer(Player player) {
        return ownerUUID != null && ownerUUID.equals(player.getUUID());
    }

    /**
     * Returns the owner only when online and in the same level as the toad; an owner in another
     * dimension counts as absent, which makes tick discard the toad.
     */
    @Nullable
    public ServerPlayer getBoundOwner() {
        if (level() instanceof ServerLevel serverLevel && ownerUUID != null) {
            ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(ownerUUID);
            return owner != null && owner.level() == serverLevel ? owner : null;
        }

        return null;
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            return;
        }

        ServerPlayer owner = getBoundOwner();

        if (owner == null || !owner.isAlive()) {
            // Set before discard so shouldRewardSubjugation reports false for a toad removed
            // because its owner left or died. Whatever it holds is spat out first, not lost.
            ownerDeathDismiss = true;
            if (getStoredCount() > 0) {
                spitEverything();
            }
            discard();
            return;
        }

        // Untamed toads never run the follow logic below.
        if (!tamed) {
            untamedSubjugationTick(owner);
            return;
        }

        // Squared distances: 900 is 30 blocks, 81 is 9 and 25 is 5. Beyond 30 blocks a teleport is
        // tried once per second, and on the other 19 ticks the next branch walks at speed 1.45.
        // Between 5 and 9 blocks it walks at 1.2, and within 5 it stops once per second.
        double followDistance = this.distanceToSqr(owner);

        if (followDistance > 900.0 && this.tickCount % 20 == 0) {
            teleportNearOwner(owner);
        } else if (followDistance > 81.0) {
            this.getNavigation().moveTo(owner, 1.45);
        } else if (followDistance > 25.0) {
            this.getNavigation().moveTo(owner, 1.2);
        } else if (this.tickCount % 20 == 0) {
            this.getNavigation().stop();
        }
    }

    /**
     * Cycle: walk until within 4.2 blocks, then once more than 28 ticks have passed, slam and
     * mount the owner. After 36 ticks mounted the owner is thrown off, followed by a 35 tick rest,
     * then the approach repeats. The counter keeps rising while walking, so an owner reached after
     * tick 28 is grabbed at once.
     */
    private void untamedSubjugationTick(ServerPlayer owner) {
        subjugationTicks++;

        if (owner.getVehicle() == this) {
            // Cleared every mounted tick so the ride does not build up fall damage for the owner.
            owner.fallDistance = 0.0F;

            if (subjugationTicks >= 36) {
                owner.stopRiding();

                Vec3 spit = owner.position().subtract(this.position());

                // Owner and toad at the same point give a zero vector that cannot be normalized,
                // so the toad's look direction is used instead.
                if (spit.lengthSqr() < 0.01) {
                    spit = this.getLookAngle();
                }

                // Unit direction times 1.55 plus 0.45 upward; for a purely horizontal direction
                // the owner leaves at 1.55 sideways and 0.45 up.
                owner.setDeltaMovement(spit.normalize().scale(1.55).add(0.0, 0.45, 0.0));
                // Tells the server to send the new velocity to the player's client, which
                // otherwise keeps its own motion.
                owner.hurtMarked = true;
                owner.hurt(damageSources().mobAttack(this), 3.0F);

                if (level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(
                            ParticleTypes.SPIT,
                            owner.getX(),
                            owner.getY() + 1.0,
                            owner.getZ(),
                            28,
                            0.45,
                            0.30,
                            0.45,
                            0.04
                    );

                    serverLevel.playSound(
                            null,
                            BlockPos.containing(owner.position()),
                            ModSounds.ABYSS_DISMISS.get(),
                            SoundSource.HOSTILE,
                            0.85F,
                            0.65F
                    );
                }

                subjugationPhase = 2;
                subjugationTicks = 0;
            }

            return;
        }

        // Rest after an ejection: for ticks 0 to 34 the toad stands still; phase stays 2
        // afterwards, but the tick check lets the approach resume.
        if (subjugationPhase == 2 && subjugationTicks < 35) {
            this.getNavigation().stop();
            return;
        }

        double dist = this.distanceTo(owner);

        if (dist > 4.2) {
            this.getNavigation().moveTo(owner, 1.55);
            return;
        }

        // First grab after binding is at tick 29 at the earliest; after a rest the counter already
        // exceeds 28, so a grab follows as soon as the owner is in range.
        if (subjugationTicks > 28) {
            this.getNavigation().stop();
            owner.setDeltaMovement(0.0, -2.35, 0.0);
            owner.hurtMarked = true;
            owner.hurt(damageSources().mobAttack(this), 4.0F);
            // The true argument forces the mount even where riding would normally be refused.
            owner.startRiding(this, true);

            subjugationPhase = 1;
            subjugationTicks = 0;

            if (level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                        ParticleTypes.SQUID_INK,
                        this.getX(),
                        this.getY() + 0.75,
                        this.getZ(),
                        35,
                        0.55,
                        0.25,
                        0.55,
                        0.04
                );

                serverLevel.sendParticles(
                        ParticleTypes.SPIT,
                        owner.getX(),
                        owner.getY() + 0.8,
                        owner.getZ(),
                        22,
                        0.35,
                        0.25,
                        0.35,
                        0.03
                );

                serverLevel.playSound(
                        null,
                        this.blockPosition(),
                        ModSounds.ABYSS_SUMMON.get(),
                        SoundSource.HOSTILE,
                        1.0F,
                        0.70F
                );
            }
        }
    }

    /**
     * Tries 25 spots, five offsets along the owner's horizontal facing (negative is behind) times
     * five sideways, in array order. The first spot whose 4.8 by 3.9 by 4.8 box is free wins. For
     * an owner facing +z, back -6 and side 3 give owner + (-3, 0, -6) before ground snapping. If
     * no spot is free the toad stays where it is.
     */
    private void teleportNearOwner(ServerPlayer owner) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 look = owner.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);

        // Looking almost straight up or down leaves no usable horizontal part, so the yaw alone
        // gives the facing.
        if (flat.lengthSqr() < 0.001) {
            flat = Vec3.directionFromRotation(0.0F, owner.getYRot());
        } else {
            flat = flat.normalize();
        }

        // Horizontal perpendicular to the facing; for facing (0, 0, 1) it is (-1, 0, 0).
        Vec3 right = new Vec3(-flat.z, 0.0, flat.x).normalize();

        double[] backOffsets = {-6.0, -8.0, -10.0, 6.0, 8.0};
        double[] sideOffsets = {0.0, 3.0, -3.0, 5.5, -5.5};

        for (double back : backOffsets) {
            for (double side : sideOffsets) {
                Vec3 raw = owner.position()
                        .add(flat.scale(back))
                        .add(right.scale(side));

                Vec3 grounded = groundSnap(serverLevel, owner, raw);

                AABB box = new AABB(
                        grounded.x() - 2.4,
                        grounded.y(),
                        grounded.z() - 2.4,
                        grounded.x() + 2.4,
                        grounded.y() + 3.9,
                        grounded.z() + 2.4
                );

                if (serverLevel.noCollision(box)) {
                    this.moveTo(grounded.x(), grounded.y(), grounded.z(), this.getYRot(), this.getXRot());
                    this.fallDistance = 0.0F;
                    this.getNavigation().stop();
                    return;
                }
            }
        }
    }

    /**
     * Casts a ray against block colliders, ignoring fluids, from 5 above to 8 below the candidate
     * and stands 0.08 above the first hit. With no block in that 13-block span, the candidate
     * height plus 0.10 is kept.
     */
    private Vec3 groundSnap(ServerLevel level, ServerPlayer owner, Vec3 raw) {
        Vec3 start = raw.add(0.0, 5.0, 0.0);
        Vec3 end = raw.add(0.0, -8.0, 0.0);

        HitResult result = level.clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                owner
        ));

        if (result.getType() == HitResult.Type.BLOCK) {
            return result.getLocation().add(0.0, 0.08, 0.0);
        }

        return raw.add(0.0, 0.10, 0.0);
    }

    /**
     * Returns true only when the entity was stored and removed from the world. Items keep a copy
     * of their stack, and living entities must have 10 health or less, so a 20-health mob at full
     * health is refused.
     */
    public boolean swallowEntity(Entity entity) {
        if (entity == null || !entity.isAlive()) {
            return false;
        }

        if (entity instanceof ItemEntity itemEntity) {
            swallowedItems.add(itemEntity.getItem().copy());
            itemEntity.discard();
            swallowBurst();
            return true;
        }

        if (entity instanceof LivingEntity living) {
            if (living.getHealth() > 10.0F) {
                return false;
            }

            CompoundTag tag = new CompoundTag();

            // When saveAsPassenger declines to write data, the entity is saved without its id and
            // the type key is added by hand, so loadEntityRecursive can still rebuild it.
            if (!living.saveAsPassenger(tag)) {
                tag = new CompoundTag();
                living.saveWithoutId(tag);
                tag.putString("id", EntityType.getKey(living.getType()).toString());
            }

            swallowedMobTags.add(tag);
            living.discard();
            swallowBurst();
            return true;
        }

        return false;
    }

    /**
     * Does nothing on the client. Items come out as copies 0.8 above the toad, thrown 0.28 along
     * its look plus 0.2 up; mobs are rebuilt from their tags at 0.2 above it. A tag that builds no
     * entity is skipped, and both lists are emptied either way.
     */
    public void spitEverything() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        for (ItemStack stack : swallowedItems) {
            ItemEntity item = new ItemEntity(
                    serverLevel,
                    this.getX(),
                    this.getY() + 0.8,
                    this.getZ(),
                    stack.copy()
            );

            item.setDeltaMovement(this.getLookAngle().scale(0.28).add(0.0, 0.20, 0.0));
            serverLevel.addFreshEntity(item);
        }

        swallowedItems.clear();

        for (CompoundTag tag : swallowedMobTags) {
            // The identity callback returns the built entity unchanged, and the recursive load
            // also rebuilds any passengers stored in the tag.
            Entity created = EntityType.loadEntityRecursive(tag, serverLevel, entity -> entity);

            if (created != null) {
                created.moveTo(this.getX(), this.getY() + 0.2, this.getZ(), created.getYRot(), created.getXRot());
                created.setDeltaMovement(this.getLookAngle().scale(0.35).add(0.0, 0.25, 0.0));
                serverLevel.addFreshEntity(created);
            }
        }

        swallowedMobTags.clear();

        serverLevel.sendParticles(
                ParticleTypes.SPIT,
                this.getX(),
                this.getY() + 0.7,
                this.getZ(),
                18,
                0.25,
                0.25,
                0.25,
                0.01
        );

        serverLevel.playSound(
                null,
                BlockPos.containing(this.position()),
                ModSounds.ABYSS_DISMISS.get(),
                SoundSource.NEUTRAL,
                0.8F,
                1.25F
        );
    }

    /**
     * tick uses this to decide whether to release contents before discarding.
     */
    public int getStoredCount() {
        return swallowedItems.size() + swallowedMobTags.size();
    }

    /**
     * Visual and sound cue after a swallow; no effect on the client.
     */
    private void swallowBurst() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        serverLevel.sendParticles(
                ParticleTypes.SQUID_INK,
                this.getX(),
                this.getY() + 0.45,
                this.getZ(),
                10,
                0.15,
                0.12,
                0.15,
                0.01
        );

        serverLevel.sendParticles(
                ParticleTypes.SPIT,
                this.getX(),
                this.getY() + 0.45,
                this.getZ(),
                8,
                0.15,
                0.12,
                0.15,
                0.01
        );

        serverLevel.playSound(
                null,
                BlockPos.containing(this.position()),
                ModSounds.ABYSS_SUMMON.get(),
                SoundSource.NEUTRAL,
                0.55F,
                0.90F
        );
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage whose source entity is the owner is ignored only while tamed, so an untamed toad
        // can be fought by its owner.
        if (tamed && source.getEntity() instanceof Player player && isOwnedByPlayer(player)) {
            return false;
        }

        return super.hurt(source, amount);
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {
        if (this.hasPassenger(passenger)) {
            // Riders sit centred 1.05 above the toad's position; this height also shapes the
            // ejection direction in the subjugation routine.
            callback.accept(passenger, this.getX(), this.getY() + 1.05, this.getZ());
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);

        // With no owner the key is omitted, and loading then leaves ownerUUID unset.
        if (ownerUUID != null) {
            tag.putUUID("OwnerUUID", ownerUUID);
        }

        tag.putBoolean("Tamed", tamed);
        tag.putBoolean("OwnerDeathDismiss", ownerDeathDismiss);
        tag.putInt("SubjugationPhase", subjugationPhase);
        tag.putInt("SubjugationTicks", subjugationTicks);

        ListTag items = new ListTag();
        RegistryAccess registries = this.registryAccess();

        for (ItemStack stack : swallowedItems) {
            // Stacks are encoded with the level's registry access, matching parseOptional on load.
            items.add(stack.save(registries));
        }

        tag.put("SwallowedItems", items);

        ListTag mobs = new ListTag();
        swallowedMobTags.forEach(mobs::add);
        tag.put("SwallowedMobs", mobs);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);

        if (tag.hasUUID("OwnerUUID")) {
            ownerUUID = tag.getUUID("OwnerUUID");
        }

        // An absent key loads as tamed, matching the field default.
        this.tamed = !tag.contains("Tamed") || tag.getBoolean("Tamed");
        this.ownerDeathDismiss = tag.getBoolean("OwnerDeathDismiss");
        this.subjugationPhase = tag.getInt("SubjugationPhase");
        this.subjugationTicks = tag.getInt("SubjugationTicks");

        // Cleared first so loading into an existing toad replaces the contents rather than
        // appending to them.
        swallowedItems.clear();
        RegistryAccess registries = this.registryAccess();
        // TAG_COMPOUND selects compound entries; entries of any other type are skipped.
        ListTag items = tag.getList("SwallowedItems", Tag.TAG_COMPOUND);

        // A stack whose item no longer exists loads empty and is dropped, since it cannot be saved.
        for (int i = 0; i < items.size(); i++) {
            // Decoded with the same registry access used when saving.
            ItemStack stack = ItemStack.parseOptional(registries, items.getCompound(i));
            if (!stack.isEmpty()) {
                swallowedItems.add(stack);
            }
        }

        swallowedMobTags.clear();
        ListTag mobs = tag.getList("SwallowedMobs", Tag.TAG_COMPOUND);

        for (int i = 0; i < mobs.size(); i++) {
            swallowedMobTags.add(mobs.getCompound(i));
        }
    }

    /**
     * Nothing counts as food, mating is refused and no offspring is produced, so the toad cannot
     * breed.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public boolean canMate(Animal otherAnimal) {
        return false;
    }

    @Nullable
    @Override
    public Frog getBreedOffspring(ServerLevel level, AgeableMob parent) {
        return null;
    }
}
