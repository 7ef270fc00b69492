// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a named player with abilities, hands, melee attacks and the player tick events.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/** A client subclass (LocalPlayer) calls {@code Player(Level, GameProfile)} or the vanilla four-argument constructor. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        moveTo(pos.getX(), pos.getY(), pos.getZ(), yRot, 0.0F);
        this.yHeadRot = yRot;
        this.yBodyRot = yRot;
    }

    public Player(Level level, GameProfile gameProfile) {
        this(level, new BlockPos(0, Level.SURFACE_Y, 0), 0.0F, gameProfile);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // This leaves out the luck attribute that the game's player also has.
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.1D)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        // This is always false, while the game's players answer this and isCreative from their
        // game mode.
        return false;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        // Unlike the game, where setting yaw leaves head and body alone, this snaps both to the
        // new yaw.
        this.yHeadRot = getYRot();
        this.yBodyRot = getYRot();
    }

    /** Fires PlayerTickEvent START, the living tick, the held items' inventoryTick, then PlayerTickEvent END. */
    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        if (!level().isClientSide) {
            if (!getMainHandItem().isEmpty()) {
                getMainHandItem().inventoryTick(level(), this, 0, true);
            }
            if (!getOffhandItem().isEmpty()) {
                getOffhandItem().inventoryTick(level(), this, 40, false);
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !bypassesInvulnerability(source)) {
            return false;
        }
        // Damage is not scaled by difficulty here, while the game zeroes scaled damage on
        // peaceful, uses min(amount/2+1, amount) on easy and 1.5 times on hard.
        return super.hurt(source, amount);
    }

    /** A melee hit: AttackEntityEvent (cancellable), then the target is hurt by this player for its attack damage. */
    public void attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target)) || !target.isAttackable()) {
            return;
        }
        swing(InteractionHand.MAIN_HAND);
        // This deals flat attack damage, with none of the game's cooldown scaling, critical bonus,
        // enchantments, sweep or knockback.
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Throws the stack from the eyes in the look direction. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3D, getZ(), stack);
        item.setPickUpDelay(40);
        Vec3 look = getLookAngle();
        item.setDeltaMovement(look.x * 0.3D, look.y * 0.3D + 0.1D, look.z * 0.3D);
        level().addFreshEntity(item);
        return item;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
    }
}
