// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: attributes, health, hurt and death (with Forge's events), effects, absorption, hands and item use, walking physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import standin.Log;

public abstract class LivingEntity extends Entity {
    /** How long a hit keeps the entity from being hurt again, in ticks. */
    private static final int HIT_IMMUNITY_TICKS = 10;
    /** How hard a hit pushes. */
    private static final double HIT_KNOCKBACK = 0.4D;
    /** The share of its speed a moving entity keeps each tick: across the ground, through the air, and falling. */
    private static final double KEPT_ON_GROUND = 0.5D;
    private static final double KEPT_IN_AIR = 0.9D;
    private static final double KEPT_FALLING = 0.98D;
    private final AttributeMap attributes;
    private float health;
    private float absorptionAmount;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float xxa;
    public float yya;
    public float zza;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    /** Written by the mod to clear a hit's timers; the stand-in keeps no hurt animation, so nothing reads them. */
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    public boolean swinging;
    public int swingTime;
    @Nullable
    public InteractionHand swingingArm;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private ItemStack lastMainHand = ItemStack.EMPTY;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedHand;
    private boolean killing;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.hasSupplier(type)
                ? DefaultAttributes.getSupplier(type) : createLivingAttributes().build());
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- attributes and health ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    private double attributeOr(Holder<Attribute> attribute, double fallback) {
        return attributes.hasAttribute(attribute) ? attributes.getValue(attribute) : fallback;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        float before = getHealth();
        // No Forge LivingHealEvent is fired here. In Forge the amount first passes through that
        // event, which may change or cancel it.
        if (before > 0.0F && amount > 0.0F) {
            setHealth(before + amount);
            if (getHealth() != before) {
                Log.event("heal " + getId() + " " + getName().getString() + " +" + fmt1(getHealth() - before) + " health " + fmt1(getHealth()) + "/" + fmt1(getMaxHealth()));
            }
        }
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // Absorption is clamped only at zero in this stub. Minecraft also caps it at the entity's
        // max absorption attribute.
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    /** The entity this one last hurt. */
    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
            this.lastHurtMobTimestamp = tickCount;
        }
    }

    public boolean canAttack(LivingEntity target) {
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        return target.isAlive() && !target.isInvulnerable();
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0D) {
            return false;
        }
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- damage and death ----

    /**
     * A hit. While invulnerable, or for a few ticks after the last hit (invulnerableTime, which the mod sets to 0 to let
     * the next hit through), it does nothing unless it bypasses both. Otherwise it deals its damage (LivingHurtEvent may
     * cancel that) and, cancelled or not, pushes the entity away from whoever dealt it.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying()) {
            return false;
        }
        // Forge's LivingAttackEvent, posted at the start of a hit, is not fired here. The cooldown
        // here refuses every hit, whereas Minecraft uses 20 ticks and lets a bigger hit in the
        // second half deal the difference.
        if (!bypassesInvulnerability(source) && (isInvulnerable() || invulnerableTime > 0)) {
            return false;
        }
        invulnerableTime = HIT_IMMUNITY_TICKS;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && living != this) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
            if (living instanceof Player player) {
                lastHurtByPlayer = player;
            }
        }
        boolean dealt = actuallyHurt(source, amount);
        Entity from = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
        if (from != null && from != this) {
            knockback(HIT_KNOCKBACK, from.getX() - getX(), from.getZ() - getZ());
        }
        if (dealt && isDeadOrDying()) {
            die(source);
        }
        return dealt;
    }

    /** The void and kill() hurt through invulnerability, its cooldown and Resistance. */
    protected boolean bypassesInvulnerability(DamageSource source) {
        return killing || "outOfWorld".equals(source.getMsgId()) || "genericKill".equals(source.getMsgId());
    }

    /** Fires LivingHurtEvent, then takes the amount from absorption and then health. False when cancelled or nothing is left. */
    protected boolean actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            Log.event("hurt " + getId() + " " + getName().getString() + " cancelled (" + source.getMsgId() + ")");
            return false;
        }
        amount = event.getAmount();
        // Armor, protection enchantments and Forge's LivingDamageEvent are left out here, so only
        // Resistance and absorption lessen the amount, unlike Minecraft.
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !bypassesInvulnerability(source)) {
            amount *= Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        }
        if (amount <= 0.0F) {
            return false;
        }
        float fromAbsorption = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - fromAbsorption);
        float rest = amount - fromAbsorption;
        setHealth(getHealth() - rest);
        Entity attacker = source.getEntity();
        Log.event("hurt " + getId() + " " + getName().getString() + " " + (amount >= 1.0E9F ? "all" : fmt1(amount)) + " " + source.getMsgId()
                + (attacker != null && attacker != this ? " by " + attacker.getId() : "")
                + " health " + fmt1(getHealth()) + "/" + fmt1(getMaxHealth())
                + (fromAbsorption > 0.0F ? " absorbed " + fmt1(fromAbsorption) : ""));
        return true;
    }

    /** Fires LivingDeathEvent; uncancelled, the entity is dead (players wait for a respawn, others are removed 20 ticks later). */
    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            Log.event("death " + getId() + " " + getName().getString() + " cancelled");
            return;
        }
        if (isRemoved() || dead) {
            return;
        }
        // Dropping loot and experience and crediting the killer, which Minecraft does at death, do
        // not happen in this stub.
        dead = true;
        Entity killer = source.getEntity();
        Log.event("death " + getId() + " " + getName().getString() + " " + source.getMsgId() + (killer != null && killer != this ? " by " + killer.getId() : ""));
        stopUsingItem();
        ejectPassengers();
    }

    @Override
    public void kill() {
        killing = true;
        try {
            hurt(damageSources().genericKill(), Float.MAX_VALUE);
        } finally {
            killing = false;
        }
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // The safe distance is a fixed 3 here, and no Forge LivingFallEvent is fired. In Forge
        // that event may change or cancel the fall.
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    /**
     * Fires LivingKnockBackEvent; unless it is cancelled, the entity is pushed along the ground away from the direction
     * (x, z), by the event's strength less its knockback resistance.
     */
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            Log.event("knockback " + getId() + " " + getName().getString() + " cancelled");
            return;
        }
        // Here the push is only added along the ground to the current motion. Minecraft first
        // halves the existing horizontal motion and, on the ground, also lifts the entity.
        double push = event.getStrength() * (1.0D - attributeOr(Attributes.KNOCKBACK_RESISTANCE, 0.0D));
        Vec3 away = new Vec3(-event.getRatioX(), 0.0D, -event.getRatioZ());
        if (push > 0.0D && away.lengthSqr() > 1.0E-8D) {
            hasImpulse = true;
            setDeltaMovement(getDeltaMovement().add(away.normalize().scale(push)));
        }
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /**
     * No Forge effect events fire here, and nothing checks that the entity can take the effect,
     * unlike Minecraft.
     */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        Holder<MobEffect> effect = instance.getEffect();
        MobEffectInstance existing = activeEffects.get(effect);
        if (existing == null) {
            activeEffects.put(effect, instance);
            effect.value().addAttributeModifiers(attributes, instance.getAmplifier());
            effect.value().onEffectStarted(this, instance.getAmplifier());
            Log.event("effect " + getId() + " " + effect.value() + " " + (instance.getAmplifier() + 1) + " for " + instance.getDuration());
            return true;
        }
        int amplifier = existing.getAmplifier();
        if (existing.update(instance)) {
            if (existing.getAmplifier() != amplifier) {
                effect.value().removeAttributeModifiers(attributes);
                effect.value().addAttributeModifiers(attributes, existing.getAmplifier());
            }
            return true;
        }
        return false;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) {
            return false;
        }
        onEffectRemoved(removed);
        return true;
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        instance.getEffect().value().removeAttributeModifiers(attributes);
        if (instance.getEffect().value() == MobEffects.ABSORPTION.value()) {
            setAbsorptionAmount(0.0F);
        }
        Log.event("effect-end " + getId() + " " + instance.getEffect().value());
    }

    protected void tickEffects() {
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            if (instance != null && !instance.tick(this, () -> { }) && activeEffects.get(effect) == instance) {
                activeEffects.remove(effect);
                onEffectRemoved(instance);
            }
        }
    }

    @Override
    public boolean isCurrentlyGlowing() {
        return super.isCurrentlyGlowing() || hasEffect(MobEffects.GLOWING);
    }

    // ---- hands and item use ----

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
            if (!level().isClientSide) {
                updateHeldModifiers();
            }
        } else {
            // Off-hand attribute modifiers are never applied here, and Forge's
            // LivingEquipmentChangeEvent is not fired, unlike Minecraft.
            offHand = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offHand;
    }

    public void swing(InteractionHand hand) {
        this.swinging = true;
        this.swingTime = 0;
        this.swingingArm = hand;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) {
            return;
        }
        this.useItem = stack;
        // Forge's LivingEntityUseItemEvent.Start, which may change this duration, is not fired
        // here.
        this.useItemRemaining = stack.getUseDuration(this);
        this.usedHand = hand;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand == null ? InteractionHand.MAIN_HAND : usedHand;
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
        this.usedHand = null;
    }

    /** Counts a held use down; at zero the item's finishUsingItem runs and its result goes back into the hand. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
            return;
        }
        // The item's per-tick use hook and Forge's Tick and Finish use events are skipped here.
        if (--useItemRemaining <= 0) {
            InteractionHand hand = getUsedItemHand();
            ItemStack used = useItem;
            ItemStack result = used.finishUsingItem(level(), this);
            if (result != used) {
                setItemInHand(hand, result);
            }
            stopUsingItem();
        }
    }

    /** Keeps the main-hand item's attribute modifiers (a sword's damage) applied while it is held. */
    private void updateHeldModifiers() {
        if (mainHand == lastMainHand) {
            return;
        }
        if (!lastMainHand.isEmpty()) {
            lastMainHand.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                }
            });
        }
        if (!mainHand.isEmpty()) {
            mainHand.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            });
        }
        lastMainHand = mainHand;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.tick();
        if (!level().isClientSide) {
            updatingUsingItem();
            updateHeldModifiers();
        }
        // The swing is fixed at 6 ticks here. In Minecraft, Haste and Mining Fatigue change the
        // swing length.
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        aiStep();
        double dx = getX() - xo;
        double dz = getZ() - zo;
        walkAnimation.update((float) Math.sqrt(dx * dx + dz * dz), 0.4F);
    }

    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (!level().isClientSide) {
            tickEffects();
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved() && !(this instanceof Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    /** One tick of the entity's own movement: its AI on the server (mobs), then travel. */
    public void aiStep() {
        if (isDeadOrDying()) {
            xxa = 0.0F;
            zza = 0.0F;
        } else if (!level().isClientSide) {
            serverAiStep();
        }
        travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {
    }

    /** Plain motion: gravity (slowed by Slow Falling), the move with collisions, then the speed kept for the next tick. */
    public void travel(Vec3 input) {
        // The input argument is ignored here, so xxa and zza never move the entity. Minecraft
        // accelerates by the input times movement speed and applies block friction, fluids and
        // gliding.
        if (isPassenger()) {
            return;
        }
        Vec3 m = getDeltaMovement();
        if (!isNoGravity()) {
            boolean slowFalling = m.y <= 0.0D && hasEffect(MobEffects.SLOW_FALLING);
            if (slowFalling) {
                fallDistance = 0.0F;
            }
            m = m.add(0.0D, slowFalling ? -0.01D : -0.08D, 0.0D);
        }
        setDeltaMovement(m);
        move(MoverType.SELF, m);
        Vec3 after = getDeltaMovement();
        double keptAcross = onGround() ? KEPT_ON_GROUND : KEPT_IN_AIR;
        setDeltaMovement(after.x * keptAcross, after.y * (isNoGravity() ? KEPT_IN_AIR : KEPT_FALLING), after.z * keptAcross);
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // These keys differ from Minecraft, which keeps a mob's hand items in a HandItems list and
        // also saves active effects and attributes. None of those are saved here.
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorptionAmount);
        tag.putInt("DeathTime", deathTime);
        if (!mainHand.isEmpty()) {
            tag.put("MainHand", mainHand.save(registryAccess()));
        }
        if (!offHand.isEmpty()) {
            tag.put("OffHand", offHand.save(registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            this.health = tag.getFloat("Health");
        }
        this.absorptionAmount = tag.getFloat("AbsorptionAmount");
        this.deathTime = tag.getInt("DeathTime");
        this.mainHand = tag.contains("MainHand") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("MainHand")) : ItemStack.EMPTY;
        this.offHand = tag.contains("OffHand") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("OffHand")) : ItemStack.EMPTY;
    }

    protected static String fmt1(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }
}
