// Stand-in for Minecraft's net.minecraft.world.entity.Mob: a living entity with a target, navigation, move and look controls and simple behaviours.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    protected int xpReward;
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    protected final PathNavigation navigation;
    protected MoveControl moveControl;
    protected LookControl lookControl;
    /** The behaviours registerGoals set up, run each server tick before the navigation. */
    protected final List<Runnable> behaviours = new ArrayList<>();
    private int attackCooldown;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        // Unlike Minecraft, whose createMobAttributes adds a follow range of 16 to the living
        // attributes, this stub returns the living set unchanged.
        return LivingEntity.createLivingAttributes();
    }

    /**
     * Empty here; the behaviours it may add are plain Runnables run every server tick in list
     * order, where Minecraft uses goal selectors with priorities.
     */
    protected void registerGoals() {
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
        if (noAi) {
            // Stopping the navigation is this stub's own step; Minecraft's setNoAi only sets the
            // flag.
            navigation.stop();
        }
    }

    public boolean isNoAi() {
        return noAi;
    }

    protected boolean isSunBurnTick() {
        // Always false in this stub, unlike Minecraft, where it checks for daytime, brightness and
        // open sky at the mob.
        return false;
    }

    @Override
    public void aiStep() {
        if (noAi && !level().isClientSide) {
            xxa = 0.0F;
            zza = 0.0F;
            travel(Vec3.ZERO);
            return;
        }
        super.aiStep();
    }

    @Override
    protected void serverAiStep() {
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        for (Runnable behaviour : List.copyOf(behaviours)) {
            behaviour.run();
        }
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep() {
    }

    /** The melee behaviour: walk to the target and hit it when in reach, once a second. */
    protected void meleeTarget(double speed) {
        LivingEntity t = getTarget();
        if (t == null) {
            return;
        }
        if (!t.isAlive() || !canAttack(t)) {
            setTarget(null);
            navigation.stop();
            return;
        }
        lookControl.setLookAt(t, 30.0F, 30.0F);
        // In reach when the two are no more than a block apart, box edge to box edge.
        double reach = (getBbWidth() + t.getBbWidth()) / 2.0D + 1.0D;
        if (distanceToSqr(t) > reach * reach) {
            if (tickCount % 4 == 0 || navigation.isDone()) {
                navigation.moveTo(t, speed);
            }
        } else if (attackCooldown <= 0) {
            attackCooldown = 20;
            swing(InteractionHand.MAIN_HAND);
            doHurtTarget(t);
        }
    }

    /** A melee hit for the mob's attack damage (the hit itself pushes the target away). */
    public boolean doHurtTarget(Entity target) {
        // Only the base hit here; Minecraft's doHurtTarget also applies attack knockback and
        // enchantment effects and records the target as the mob's last hurt.
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Turns the mob toward the entity's eyes, by at most the given degrees. */
    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        float pitch = (float) (-(Math.atan2(dy, horizontal) * (180.0D / Math.PI)));
        setXRot(LookControl.rotlerp(getXRot(), pitch, maxXRotIncrease));
        setYRot(LookControl.rotlerp(getYRot(), yaw, maxYRotIncrease));
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
        navigation.stop();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("NoAI", noAi);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.noAi = tag.getBoolean("NoAI");
    }
}
