// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: the factory of damage sources (level.damageSources(), entity.damageSources()).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * The registries are ignored; the game's DamageSources looks up each damage type in them.
     */
    public DamageSources(RegistryAccess registries) {
    }

    public DamageSource generic() {
        return new DamageSource("generic");
    }

    public DamageSource magic() {
        return new DamageSource("magic");
    }

    /** The void: kills through invulnerability. */
    public DamageSource fellOutOfWorld() {
        return new DamageSource("outOfWorld");
    }

    /** /kill: kills through invulnerability. */
    public DamageSource genericKill() {
        return new DamageSource("genericKill");
    }

    public DamageSource fall() {
        return new DamageSource("fall");
    }

    /** Burning (fire ticks). */
    public DamageSource onFire() {
        return new DamageSource("onFire");
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob);
    }

    public DamageSource sonicBoom(Entity source) {
        return new DamageSource("sonic_boom", source);
    }

    /** An explosion: direct is what exploded, causing is who set it off. */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(causing != null ? "explosion.player" : "explosion", direct, causing);
    }
}
