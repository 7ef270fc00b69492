/*
 * Declares one creative-menu tab under the tenshadows namespace and fills it with the mod's items.
 * The tab is built lazily by a supplier handed to a DeferredRegister. Its icon and its item list
 * read ModItems entries only inside lambdas, so those RegistryObjects are resolved when the game
 * builds the tab, not when this class loads. The tab exists only once CREATIVE_MODE_TABS is
 * attached to the mod event bus and registration runs.
 */
package com.mivedex.tenshadows.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "tenshadows");

    /**
     * Registered as tenshadows:cursed_techniques. The title uses a translation key, so without a
     * matching lang entry the raw key is shown as the tab name.
     */
    public static final RegistryObject<CreativeModeTab> CURSED_TECHNIQUES = CREATIVE_MODE_TABS.register(
            "cursed_techniques",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tenshadows.cursed_techniques"))
                    .icon(() -> new ItemStack(ModItems.CURSED_TECHNIQUE_ORB.get()))
                    .displayItems((parameters, output) -> {
                        // The order of these accept calls is the order the items appear in the
                        // tab. Accepting the same item twice makes vanilla throw when the tab
                        // contents are built.
                        output.accept(ModItems.CURSED_TECHNIQUE_ORB.get());
                        output.accept(ModItems.CURSED_TECHNIQUE_CONFISCATION.get());
                        output.accept(ModItems.CURSED_SPEECH_TECHNIQUE.get());
                        output.accept(ModItems.EXTINGUISHMENT_TECHNIQUE.get());
                        output.accept(ModItems.SUGAR_MANIPULATION_TECHNIQUE.get());
                        output.accept(ModItems.PAINKILLERS_TECHNIQUE.get());
                        output.accept(ModItems.BOOGIE_WOOGIE_TECHNIQUE.get());
                        output.accept(ModItems.PROJECTION_SORCERY_TECHNIQUE.get());
                        output.accept(ModItems.EXPLOSIVE_FLESH_TECHNIQUE.get());
                        output.accept(ModItems.INFINITY_TECHNIQUE.get());
                        output.accept(ModItems.SIX_EYES_TECHNIQUE.get());
                        output.accept(ModItems.STAR_RAGE_TECHNIQUE.get());
                        output.accept(ModItems.MYTHICAL_BEAST_AMBER_TECHNIQUE.get());
                        output.accept(ModItems.SOUL_DISMANTLE_TECHNIQUE.get());
                        output.accept(ModItems.PARALYSING_GAZE_TECHNIQUE.get());
                        output.accept(ModItems.MISSILE_FISTS_TECHNIQUE.get());
                        output.accept(ModItems.BLACK_SPARKS_CHOSEN_TECHNIQUE.get());
                        output.accept(ModItems.SPLIT_SOUL_KATANA.get());
                        output.accept(ModItems.CURSED_ENERGY_REINFORCE.get());
                        output.accept(ModItems.SOUL_REINFORCE.get());
                        // Utility items
                        output.accept(ModItems.ZONED_POTION.get());
                        output.accept(ModItems.STUDENT_ID_CARD.get());
                    })
                    .build()
    );
}
