/*
 * Registers the mod's sound events under the tenshadows namespace, each through the private
 * register helper, which puts a supplier of a variable-range SoundEvent on SOUND_EVENTS. Each
 * string is both the registry name and the sound location, so it needs a matching entry in the
 * mod's sounds.json to play any audio. SOUND_EVENTS is declared before every field that calls
 * register, because static fields initialise in textual order and the helper would otherwise use a
 * null register.
 */
package com.mivedex.tenshadows.common.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "tenshadows");

    /**
     * Names must be unique within SOUND_EVENTS; registering a name twice makes DeferredRegister
     * throw while this class initialises.
     */
    public static final RegistryObject<SoundEvent> ABYSS_SUMMON =
            register("abyss_summon");
    public static final RegistryObject<SoundEvent> ABYSS_DISMISS =
            register("abyss_dismiss");
    public static final RegistryObject<SoundEvent> TOTALITY_AWAKEN =
            register("totality_awaken");
    public static final RegistryObject<SoundEvent> CURSED_ORB_CONSUME =
            register("cursed_orb_consume");

    // ─── OST do Kurayami ──────────────────────────────────────────────────────
    public static final RegistryObject<SoundEvent> KURAYAMI_OST_INTRO =
            register("kurayami_ost_intro");
    public static final RegistryObject<SoundEvent> KURAYAMI_OST_LOOP =
            register("kurayami_ost_loop");

    // ─── OST de tema normal ───────────────────────────────────────────────────
    public static final RegistryObject<SoundEvent> NORMAL_OST_THOUSAND =
            register("normal_ost_thousand");
    public static final RegistryObject<SoundEvent> NORMAL_OST_CURSE_WOMB =
            register("normal_ost_curse_womb");
    public static final RegistryObject<SoundEvent> NORMAL_OST_AOI_TODO =
            register("normal_ost_aoi_todo");

    // ─── Som do Boogie Woogie TP (palma) ─────────────────────────────────────
    public static final RegistryObject<SoundEvent> BOOGIE_WOOGIE_CLAP =
            register("boogie_woogie_clap");

    public static final RegistryObject<SoundEvent> NAOYA_FRAME =
            register("naoya_frame");

    public static final RegistryObject<SoundEvent> PROJECTION_COMBAT_OST =
            register("projection_combat_ost");

    public static final RegistryObject<SoundEvent> MAIN_MENU_OST =
            register("main_menu_ost");

    // ─── Taunt do Projection Sorcery ─────────────────────────────────────────
    public static final RegistryObject<SoundEvent> PROJECTION_TAUNT =
            register("projection_taunt");

    // ─── Impacto do Black Flash ───────────────────────────────────────────────
    public static final RegistryObject<SoundEvent> BLACK_FLASH_IMPACT =
            register("black_flash_impact");

    public static final RegistryObject<SoundEvent> BLACK_FLASH_KOKUSEN =
            register("black_flash_kokusen");

    public static final RegistryObject<SoundEvent> REMEMBER =
            register("remember");

    public static final RegistryObject<SoundEvent> SOUL_DISMANTLE_HIT =
            register("soul_dismantle_hit");

    // ─── Paralysing Gaze ──────────────────────────────────────────────────────
    public static final RegistryObject<SoundEvent> PARALYSING_GAZE_LOOP =
            register("paralysing_gaze_loop");
    public static final RegistryObject<SoundEvent> PARALYSING_GAZE_OVERLOAD =
            register("paralysing_gaze_overload");

    // ─── Missile Fists ───────────────────────────────────────────────────────
    public static final RegistryObject<SoundEvent> MISSILE_FISTS_JINICHI_RANTA =
            register("jinichi_ranta_creator_store");
    /**
     * As with the field above, the registry name differs from the field name. sounds.json and
     * commands use tenshadows:defeat_here, while code refers to MISSILE_FISTS_DEFEAT_HERE.
     */
    public static final RegistryObject<SoundEvent> MISSILE_FISTS_DEFEAT_HERE =
            register("defeat_here");

    // Registers a variable-range sound event under the "tenshadows" namespace.
    private static RegistryObject<SoundEvent> register(String name) {
        // The same name feeds both the registry key and the event's location. A variable-range
        // event is heard up to 16 blocks at volume 1 or below, and 16 times the volume above that,
        // so volume 2.0 carries 32 blocks.
        return SOUND_EVENTS.register(name,
                () -> SoundEvent.createVariableRangeEvent(
                        ResourceLocation.fromNamespaceAndPath("tenshadows", name)
                )
        );
    }
}
