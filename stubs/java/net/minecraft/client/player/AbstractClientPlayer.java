// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: a player as the client sees it, following the server's player each tick.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    /**
     * Always the default skin for the id, unlike Minecraft's client player, which uses the skin
     * from its player info when one is known.
     */
    public PlayerSkin getSkin() {
        return PlayerSkin.defaultFor(getUUID());
    }

    /** Takes over what the server sends of its player: id, position, turn, motion, held items, flags, speed; the legs swing with the move. */
    public void mirror(Player source) {
        setId(source.getId());
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        setPos(source.getX(), source.getY(), source.getZ());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        yBodyRot = source.yBodyRot;
        yHeadRot = source.yHeadRot;
        setDeltaMovement(source.getDeltaMovement());
        onGround = source.onGround();
        setInvisible(source.isInvisible());
        tickCount = source.tickCount;
        setItemInHand(InteractionHand.MAIN_HAND, source.getMainHandItem());
        setItemInHand(InteractionHand.OFF_HAND, source.getOffhandItem());
        getAbilities().flying = source.getAbilities().flying;
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance sourceSpeed = source.getAttribute(Attributes.MOVEMENT_SPEED);
        speed.setBaseValue(sourceSpeed.getBaseValue());
        for (AttributeModifier modifier : speed.getModifiers().toArray(new AttributeModifier[0])) {
            speed.removeModifier(modifier.id());
        }
        for (AttributeModifier modifier : sourceSpeed.getModifiers()) {
            speed.addTransientModifier(modifier);
        }
        double dx = getX() - xo;
        double dz = getZ() - zo;
        walkAnimation.update((float) Math.sqrt(dx * dx + dz * dz), 0.4F);
    }

    /** Wider when flying or moving faster than the base walking speed. */
    public float getFieldOfViewModifier() {
        // Only flying and speed count here; Minecraft also narrows the view while a bow is drawn
        // or a spyglass is used.
        float modifier = getAbilities().flying ? 1.1F : 1.0F;
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed.getBaseValue() > 0.0D) {
            modifier *= (float) ((speed.getValue() / speed.getBaseValue() + 1.0D) / 2.0D);
        }
        return modifier;
    }
}
