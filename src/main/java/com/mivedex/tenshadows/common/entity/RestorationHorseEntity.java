/*
 * A horse bound by UUID to one player that, on the server each tick, either escorts and heals that
 * player or, if bound untamed, keeps circling and then charging at them. It discards itself with
 * particles whenever the owner is offline, dead or in another level, and records that case so
 * shouldRewardSubjugation can tell it apart. Healing runs every 32 ticks, preferring the owner and
 * otherwise the owned shikigami with the lowest health fraction nearby. The owner, mode and
 * counters are saved to and restored from NBT.
 */
package com.mivedex.tenshadows.common.entity;

import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class RestorationHorseEntity extends Horse {
    /**
     * Stays null until a bind method or a save load sets it; while null, getBoundOwner returns
     * null, so the first server tick discards the horse.
     */
    private UUID ownerUUID;
    /**
     * Kept separately from the Horse tamed state; tick and hurt read this field, and the bind
     * methods mirror it through setTamed.
     */
    private boolean tamed = true;
    /**
     * Only tick sets this to true, when the owner is missing or dead; both bind methods clear it.
     */
    private boolean ownerDeathDismiss = false;
    /**
     * Counts server ticks between heals in tamed mode.
     */
    private int healTicker = 0;
    // 0 = circling the owner, 1 = charging at the owner (untamed only)
    private int attackPhase = 0;
    /**
     * Ticks spent in the current attack phase; it is reset on every phase change, hit or timeout.
     */
    private int attackTicks = 0;

    public RestorationHorseEntity(EntityType<? extends Horse> type, Level level) {
        super(type, level);
        // Zero means the horse drops no experience when killed.
        this.xpReward = 0;
        this.setNoAi(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(Attributes.JUMP_STRENGTH, 0.72D);
    }

    public void bindToOwner(ServerPlayer player) {
        bindTamed(player);
    }

    /**
     * Marks the horse persistent so it is not despawned by distance, and refills its health.
     */
    public void bindTamed(ServerPlayer player) {
        this.ownerUUID = player.getUUID();
        this.tamed = true;
        this.ownerDeathDismiss = false;
        this.setTamed(true);
        this.setPersistenceRequired();
        this.setHealth(this.getMaxHealth());
    }

    /**
     * Restarts the attack cycle at circling with a zero counter, so a rebound horse always begins
     * with a full orbit.
     */
    public void bindUntamed(ServerPlayer player) {
        this.ownerUUID = player.getUUID();
        this.tamed = false;
        this.ownerDeathDismiss = false;
        this.setTamed(false);
        this.attackPhase = 0;
        this.attackTicks = 0;
        this.setPersistenceRequired();
        this.setHealth(this.getMaxHealth());
    }

    public boolean isTamedSteed() {
        return tamed;
    }

    /**
     * True only for an untamed horse that was not removed because its owner went missing.
     */
    public boolean shouldRewardSubjugation() {
        return !tamed && !ownerDeathDismiss;
    }

    @Nullable
    public ServerPlayer getBoundOwner() {
        if (level() instanceof ServerLevel serverLevel && ownerUUID != null) {
            // An owner in another level counts as absent: the horse can neither follow nor hit them.
            ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(ownerUUID);
            return owner != null && owner.level() == serverLevel ? owner : null;
        }
        return null;
    }

    /**
     * Compares by UUID alone, so it works wherever the player is; an unbound horse matches nobody.
     */
    public boolean isOwnedByPlayer(Player player) {
        return ownerUUID != null && ownerUUID.equals(player.getUUID());
    }

    @Override
    public void tick() {
        // Vanilla movement and AI run first; everything after this is server-only.
        super.tick();
        if (level().isClientSide) {
            return;
        }

        ServerPlayer owner = getBoundOwner();
        if (owner == null || !owner.isAlive()) {
            ownerDeathDismiss = true;
            dissolve();
            return;
        }

        if (!tamed) {
            untamedAttackTick(owner);
            return;
        }

        keepClose(owner);
        // The counter runs 1 to 32, and a heal happens on the 32nd tick before it resets.
        healTicker++;
        if (healTicker >= 32) {
            healTicker = 0;
            healBestTarget(owner);
        }
    }

    private void untamedAttackTick(ServerPlayer owner) {
        attackTicks++;
        // The angle advances 0.18 radians per tick, so one lap of the 8-block circle takes about
        // 35 ticks.
        double orbitAngle = tickCount * 0.18D + attackPhase * Math.PI;
        if (attackPhase == 0) {
            Vec3 orbit = owner.position().add(Math.cos(orbitAngle) * 8.0D, 0.0D, Math.sin(orbitAngle) * 8.0D);
            getNavigation().moveTo(orbit.x(), orbit.y(), orbit.z(), 1.65D);
            // The counter must reach 39 before the horse switches from circling to charging.
            if (attackTicks > 38) {
                attackPhase = 1;
                attackTicks = 0;
            }
            return;
        }

        getNavigation().moveTo(owner, 1.95D);
        // Contact counts either within 2.4 blocks or when the slightly enlarged hitboxes overlap.
        if (distanceTo(owner) < 2.4D || getBoundingBox().inflate(0.4D).intersects(owner.getBoundingBox())) {
            Vec3 knock = owner.position().subtract(position());
            // When both positions almost coincide the offset cannot be normalized meaningfully, so
            // the horse's facing is used instead.
            if (knock.lengthSqr() < 0.01D) {
                knock = getLookAngle();
            }
            owner.hurt(damageSources().mobAttack(this), 5.0F);
            // The push has length 1.25 along the knock direction plus a 0.35 upward lift;
            // hurtMarked makes the server send the new velocity to the player's client.
            owner.setDeltaMovement(knock.normalize().scale(1.25D).add(0.0D, 0.35D, 0.0D));
            owner.hurtMarked = true;
            if (level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.SQUID_INK, owner.getX(), owner.getY() + 1.0D, owner.getZ(),
                        18, 0.3D, 0.35D, 0.3D, 0.03D);
                serverLevel.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.0D, getZ(), 15, 0.4D, 0.25D, 0.4D, 0.025D);
                serverLevel.playSound(null, blockPosition(), ModSounds.ABYSS_SUMMON.get(), SoundSource.HOSTILE, 0.75F, 1.25F);
            }
            // After a hit the horse goes back to circling.
            attackPhase = 0;
            attackTicks = 0;
        } else if (attackTicks > 70) {
            attackPhase = 0;
            attackTicks = 0;
        }
    }

    /**
     * Distance bands: beyond 32 it teleports, from 5 to 32 it walks, faster past 12, under 2.6 it
     * stops; from 2.6 to 5 the current path is left as is.
     */
    private void keepClose(ServerPlayer owner) {
        double dist = distanceTo(owner);
        if (dist > 32.0D) {
            // The point lies 2.3 blocks opposite the owner's look direction; the height is then
            // replaced by the owner's Y plus 0.05.
            Vec3 behind = owner.position().subtract(owner.getLookAngle().normalize().scale(2.3D));
            teleportTo(behind.x(), owner.getY() + 0.05D, behind.z());
            getNavigation().stop();
        } else if (dist > 5.0D) {
            getNavigation().moveTo(owner, dist > 12.0D ? 1.45D : 1.18D);
        } else if (dist < 2.6D) {
            getNavigation().stop();
        }
    }

    private void healBestTarget(ServerPlayer owner) {
        // The owner comes first whenever below max health, even if a shikigami is more badly hurt.
        LivingEntity target = owner.getHealth() < owner.getMaxHealth() ? owner : findWoundedShikigami(owner).orElse(null);
        if (target != null && target.isAlive()) {
            // The owner gets 1 health per heal tick, a shikigami 1.35.
            float amount = target == owner ? 1.0F : 1.35F;
            target.heal(amount);
            sendHealingTrail(target);
            return;
        }

        // Reached when nobody needs healing or the chosen target is dead.
        passiveAura(owner);
    }

    private Optional<LivingEntity> findWoundedShikigami(ServerPlayer owner) {
        // The 18-block search box is centred on the horse, not the owner, and excludes this horse
        // but not other owned horses.
        List<LivingEntity> candidates = level().getEntitiesOfClass(
                LivingEntity.class,
                getBoundingBox().inflate(18.0D),
                entity -> entity.isAlive()
                        && entity.getHealth() < entity.getMaxHealth()
                        && entity != this
                        && isOwnedShikigami(owner, entity)
        );
        // This picks the lowest health fraction rather than the lowest absolute health; for
        // example, 6/40 (0.15) is chosen over 4/20 (0.2).
        // The divisor is clamped to at least 1 to avoid dividing by a zero max health.
        return candidates.stream().min(Comparator.comparingDouble(entity -> entity.getHealth() / Math.max(1.0F, entity.getMaxHealth())));
    }

    /**
     * Only these five entity types count as shikigami; any other entity returns false.
     */
    private boolean isOwnedShikigami(ServerPlayer owner, LivingEntity entity) {
        if (entity instanceof DivineDogEntity dog) {
            return dog.isOwnedByPlayer(owner);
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
        if (entity instanceof KurayamiEntity kurayami) {
            return kurayami.isOwnedByPlayer(owner);
        }
        return false;
    }

    private void passiveAura(ServerPlayer owner) {
        // Runs only on heal ticks, so the aura shows only when such a tick also falls on a
        // tickCount multiple of 64.
        if (level() instanceof ServerLevel serverLevel && tickCount % 64 == 0) {
            serverLevel.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.2D, getZ(), 4, 0.35D, 0.25D, 0.35D, 0.01D);
            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, owner.getX(), owner.getY() + 1.0D, owner.getZ(), 2, 0.25D, 0.35D, 0.25D, 0.01D);
        }
    }

    private void sendHealingTrail(LivingEntity target) {
        if (level() instanceof ServerLevel serverLevel) {
            Vec3 start = position().add(0.0D, 1.15D, 0.0D);
            Vec3 end = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
            Vec3 diff = end.subtract(start);
            // Twelve steps give 13 evenly spaced points from start to end inclusive, and i values
            // 0, 3, 6, 9 and 12 add a green particle, five in all.
            int steps = 12;
            for (int i = 0; i <= steps; i++) {
                double t = i / (double) steps;
                Vec3 pos = start.add(diff.scale(t));
                serverLevel.sendParticles(ParticleTypes.END_ROD, pos.x(), pos.y(), pos.z(), 1, 0.02D, 0.02D, 0.02D, 0.003D);
                if (i % 3 == 0) {
                    serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.x(), pos.y(), pos.z(), 1, 0.01D, 0.01D, 0.01D, 0.001D);
                }
            }
            // A closing burst at about chest height on the target marks where the heal landed.
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, target.getX(), target.getY() + target.getBbHeight() * 0.6D, target.getZ(), 4, 0.2D, 0.18D, 0.2D, 0.01D);
            serverLevel.playSound(null, BlockPos.containing(target.position()), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 0.25F, 1.85F);
        }
    }

    private void dissolve() {
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 0.8D, getZ(), 14, 0.3D, 0.22D, 0.3D, 0.02D);
            serverLevel.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.0D, getZ(), 12, 0.35D, 0.25D, 0.35D, 0.02D);
        }
        // Removes the entity outright instead of killing it.
        discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only a tamed horse is immune to its owner's attacks; an untamed one can be fought back
        // by them.
        if (tamed && source.getEntity() instanceof Player player && isOwnedByPlayer(player)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Without an owner no key is written, so after loading the horse stays unbound and
        // dismisses itself.
        if (ownerUUID != null) {
            tag.putUUID("OwnerUUID", ownerUUID);
        }
        tag.putBoolean("TamedSteed", tamed);
        tag.putBoolean("OwnerDeathDismiss", ownerDeathDismiss);
        tag.putInt("HealTicker", healTicker);
        tag.putInt("AttackPhase", attackPhase);
        tag.putInt("AttackTicks", attackTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("OwnerUUID")) {
            ownerUUID = tag.getUUID("OwnerUUID");
        }
        // A missing key loads as tamed, matching the field's default.
        tamed = !tag.contains("TamedSteed") || tag.getBoolean("TamedSteed");
        ownerDeathDismiss = tag.getBoolean("OwnerDeathDismiss");
        healTicker = tag.getInt("HealTicker");
        attackPhase = tag.getInt("AttackPhase");
        attackTicks = tag.getInt("AttackTicks");
    }

    /**
     * No item counts as food, and canMate refusing every partner blocks breeding.
     */
    public boolean isFood(ItemStack stack) { return false; }
    public boolean canMate(Animal otherAnimal) { return false; }
}
