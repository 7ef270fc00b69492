/*
 * Registers the mod's items in one deferred register, which TenShadowsMod attaches to the mod
 * event bus before anything else reads these fields. Each entry pairs an id with a supplier, and
 * the RegistryObject fields resolve to the built items after registration. Most techniques reuse
 * TechniqueItem with an ITenShadowsData setter, a grade label and tooltip text. The rest are
 * dedicated classes, or DrinkItem subclasses whose behaviour comes in as a ReinforcementManager
 * method reference.
 */
package com.mivedex.tenshadows.common.registry;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.item.CursedTechniqueConfiscationItem;
import com.mivedex.tenshadows.common.item.CursedTechniqueOrbItem;
import com.mivedex.tenshadows.common.item.ReinforceItem;
import com.mivedex.tenshadows.common.item.SixEyesTechniqueItem;
import com.mivedex.tenshadows.common.item.StarRageTechniqueItem;
import com.mivedex.tenshadows.common.item.StudentIdCardItem;
import com.mivedex.tenshadows.common.item.SugarManipulationTechniqueItem;
import com.mivedex.tenshadows.common.item.TechniqueItem;
import com.mivedex.tenshadows.common.item.ZonedPotionItem;
import com.mivedex.tenshadows.common.util.ReinforcementManager;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Item registry for the "tenshadows" namespace; each id is the field name in lower case, and
 * every entry must stay listed in ModCreativeTabs.
 */
public class ModItems {

    /**
     * Calling get() on any field below before this register has been attached and the registry
     * event has fired finds no item.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "tenshadows");

    /**
     * Suppliers defer construction until Forge fires the registry event.
     */
    public static final RegistryObject<Item> CURSED_TECHNIQUE_ORB =
            ITEMS.register("cursed_technique_orb", () -> new CursedTechniqueOrbItem(new Item.Properties()));

    /**
     * Unlike the technique items, this one is not a DrinkItem and is never spent on use. It only
     * asks the server for the player's technique mask and opens the choice screen.
     */
    public static final RegistryObject<Item> CURSED_TECHNIQUE_CONFISCATION =
            ITEMS.register("cursed_technique_confiscation", () -> new CursedTechniqueConfiscationItem(new Item.Properties()));

    // ─── Technique items: the shared class gets the flag, grade and tooltip text ───
    public static final RegistryObject<Item> CURSED_SPEECH_TECHNIQUE =
            ITEMS.register("cursed_speech_technique", () -> new TechniqueItem(ITenShadowsData::setCursedSpeech, "Grade 2",
                    "Speak with cursed energy: mark the mob you are looking at, then command it to blast away, explode, plummet, stop moving, follow you or die, at a cost to your own health.",
                    new Item.Properties()));

    /**
     * TechniqueItem.consume calls the setter reference with true only when canUnlock passes,
     * meaning the player holds none of its sixteen listed techniques. Otherwise the drink finishes
     * and the stack stays.
     */
    public static final RegistryObject<Item> EXTINGUISHMENT_TECHNIQUE =
            ITEMS.register("extinguishment_technique", () -> new TechniqueItem(ITenShadowsData::setExtinguishment, "Special Grade",
                    "Call down Jacob's Ladder, a charged beam of light that strikes the mob you are looking at; taking damage while it charges breaks it.",
                    new Item.Properties()));

    /**
     * Takes no setter, grade or text here, so everything about this item is decided inside its own
     * class.
     */
    public static final RegistryObject<Item> SUGAR_MANIPULATION_TECHNIQUE =
            ITEMS.register("sugar_manipulation_technique", () -> new SugarManipulationTechniqueItem(new Item.Properties()));

    /**
     * The grade string is shown as given after a white "Grade: " label in gold. So "Grade 4"
     * appears as "Grade: Grade 4", and the description follows on a grey line.
     */
    public static final RegistryObject<Item> PAINKILLERS_TECHNIQUE =
            ITEMS.register("painkillers_technique", () -> new TechniqueItem(ITenShadowsData::setPainkillers, "Grade 4",
                    "Numb the pain and purge harmful effects, from yourself or from the mob you are looking at.",
                    new Item.Properties()));

    /**
     * Changing the grade or description text here only changes the tooltip, never what the
     * technique does.
     */
    public static final RegistryObject<Item> BOOGIE_WOOGIE_TECHNIQUE =
            ITEMS.register("boogie_woogie_technique", () -> new TechniqueItem(ITenShadowsData::setBoogieWoogie, "Grade 1",
                    "Clap to swap places with the mob or player you are looking at; ten swaps in quick succession tire you out.",
                    new Item.Properties()));

    public static final RegistryObject<Item> PROJECTION_SORCERY_TECHNIQUE =
            ITEMS.register("projection_sorcery_technique", () -> new TechniqueItem(ITenShadowsData::setProjectionSorcery, "Special Grade",
                    "Split each second into 24 frames and move through them: build up speed, freeze whoever cannot keep to your frames, and punch through them.",
                    new Item.Properties()));

    public static final RegistryObject<Item> EXPLOSIVE_FLESH_TECHNIQUE =
            ITEMS.register("explosive_flesh_technique", () -> new TechniqueItem(ITenShadowsData::setExplosiveFlesh, "Grade 2",
                    "Tear off your own flesh and throw it as an explosive, or charge up a sacrificial boom that costs your life.",
                    new Item.Properties()));

    /**
     * The Infinity flag is one of the sixteen canUnlock checks, so owning it blocks every other
     * TechniqueItem.
     */
    public static final RegistryObject<Item> INFINITY_TECHNIQUE =
            ITEMS.register("infinity_technique", () -> new TechniqueItem(ITenShadowsData::setInfinity, "Special Grade",
                    "Attacks slow to a stop before they reach you; projectiles and mobs near you freeze in place.",
                    new Item.Properties()));

    /**
     * Its canUnlock tests only the Six Eyes flag, so it can be drunk on top of another technique.
     * Its onUnlocked compresses cooldowns already running and syncs the player instead of the
     * plain sync.
     */
    public static final RegistryObject<Item> SIX_EYES_TECHNIQUE =
            ITEMS.register("six_eyes_technique", () -> new SixEyesTechniqueItem(new Item.Properties()));

    /**
     * TechniqueItem.canUnlock tests the same sixteen flags as this class. Adding a technique flag
     * means updating both lists, or one item would grant alongside a technique the other refuses.
     */
    public static final RegistryObject<Item> STAR_RAGE_TECHNIQUE =
            ITEMS.register("star_rage_technique", () -> new StarRageTechniqueItem(new Item.Properties()));

    public static final RegistryObject<Item> MYTHICAL_BEAST_AMBER_TECHNIQUE =
            ITEMS.register("mythical_beast_amber_technique", () -> new TechniqueItem(ITenShadowsData::setMythicalBeastAmber, "Special Grade",
                    "Turn your body into lightning for 80 seconds: faster, stronger and calling down bolts on your hits, until the burnout kills you.",
                    new Item.Properties()));

    public static final RegistryObject<Item> SOUL_DISMANTLE_TECHNIQUE =
            ITEMS.register("soul_dismantle_technique", () -> new TechniqueItem(ITenShadowsData::setSoulDismantle, "Special Grade",
                    "Slice the soul of the mob you are looking at, past its body.",
                    new Item.Properties()));

    public static final RegistryObject<Item> PARALYSING_GAZE_TECHNIQUE =
            ITEMS.register("paralysing_gaze_technique", () -> new TechniqueItem(ITenShadowsData::setParalysingGaze, "Grade 1",
                    "Hold your stare on a mob up to 100 blocks away to freeze it in place, while the strain on your own body builds.",
                    new Item.Properties()));

    public static final RegistryObject<Item> MISSILE_FISTS_TECHNIQUE =
            ITEMS.register("missile_fists_technique", () -> new TechniqueItem(ITenShadowsData::setMissileFists, "Special Grade",
                    "Fire your fists like missiles: jab, hook, uppercut and a full barrage.",
                    new Item.Properties()));

    /**
     * Like the others, it is spent only once the flag is set. A player who already owns any listed
     * technique keeps the bottle.
     */
    public static final RegistryObject<Item> BLACK_SPARKS_CHOSEN_TECHNIQUE =
            ITEMS.register("black_sparks_chosen_technique", () -> new TechniqueItem(ITenShadowsData::setBlackSparksChosen, "Special Grade",
                    "Chosen by the black sparks: make sure your next hit is a Black Flash.",
                    new Item.Properties()));

    /**
     * An ordinary sword as far as the game is concerned; SplitSoulKatanaManager recognises it in
     * the main hand and adds the soul damage.
     */
    public static final RegistryObject<Item> SPLIT_SOUL_KATANA =
            ITEMS.register("split_soul_katana", () -> new SwordItem(Tiers.NETHERITE,
                    new Item.Properties().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));

    /**
     * Each finished drink calls addPhysical with an amount of 1 and always reports success. The
     * stack shrinks by one except in creative (instabuild) mode.
     */
    public static final RegistryObject<Item> CURSED_ENERGY_REINFORCE =
            ITEMS.register("cursed_energy_reinforce", () -> new ReinforceItem(ReinforcementManager::addPhysical, new Item.Properties()));

    /**
     * It uses the same ReinforceItem class as the entry above; only the method reference differs,
     * so the soul count grows by one per drink.
     */
    public static final RegistryObject<Item> SOUL_REINFORCE =
            ITEMS.register("soul_reinforce", () -> new ReinforceItem(ReinforcementManager::addSoul, new Item.Properties()));

    /**
     * Applies the Zoned effect at amplifier 0 for ZonedInManager.DURATION_TICKS. It returns true
     * unconditionally, so an effect already running is handed to addEffect and the bottle is still
     * spent.
     */
    public static final RegistryObject<Item> ZONED_POTION =
            ITEMS.register("zoned_potion", () -> new ZonedPotionItem(new Item.Properties()));

    /**
     * Built by its own class with default properties, like every other entry in this register.
     */
    public static final RegistryObject<Item> STUDENT_ID_CARD =
            ITEMS.register("student_id_card", () -> new StudentIdCardItem(new Item.Properties()));
}
