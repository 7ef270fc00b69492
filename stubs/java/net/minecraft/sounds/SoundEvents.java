// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays, registered in ForgeRegistries.SOUND_EVENTS.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only these sounds, where the game's class has many more; GENERIC_EXPLODE is a direct
 * holder here rather than the registry reference the game uses.
 */
public final class SoundEvents {
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate");
    public static final SoundEvent BREWING_STAND_BREW = register("block.brewing_stand.brew");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(register("entity.generic.explode"));
    public static final SoundEvent GLASS_BREAK = register("block.glass.break");
    public static final SoundEvent GLASS_PLACE = register("block.glass.place");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("entity.lightning_bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = register("entity.player.attack.knockback");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep");
    public static final SoundEvent SLIME_SQUISH = register("entity.slime.squish");
    public static final SoundEvent TNT_PRIMED = register("entity.tnt.primed");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("entity.warden.sonic_boom");
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("entity.warden.sonic_charge");

    private SoundEvents() {
    }

    private static SoundEvent register(String id) {
        ResourceLocation key = ResourceLocation.withDefaultNamespace(id);
        SoundEvent event = SoundEvent.createVariableRangeEvent(key);
        ForgeRegistries.SOUND_EVENTS.register(key, event);
        return event;
    }
}
