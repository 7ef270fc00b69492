// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: a hurt's type (by message id), causing entity and direct entity.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(String msgId, @Nullable Entity entity) {
        this(msgId, entity, entity);
    }

    public DamageSource(String msgId) {
        this(msgId, null, null);
    }

    /** The damage type: generic, genericKill, magic, outOfWorld, fall, onFire, player, mob, sonic_boom, explosion.player, explosion. */
    public String getMsgId() {
        return msgId;
    }

    /** The entity responsible (the attacker, the thrower). */
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that made contact (the attacker itself, or its projectile). */
    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
