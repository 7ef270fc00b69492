// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries: the registries of items, entity types, effects, sounds and tabs.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("items");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>("entity_types");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>("mob_effects");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>("sound_events");
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = new ForgeRegistry<>("creative_mode_tabs");

    @SuppressWarnings("unchecked")
    static <V> IForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        if (Registries.CREATIVE_MODE_TAB.equals(key)) {
            return (IForgeRegistry<V>) CREATIVE_MODE_TABS;
        }
        // Any key other than the creative tab registry throws in this stub, whereas Forge's
        // DeferredRegister.create also accepts vanilla registry keys such as items or entity
        // types.
        throw new IllegalArgumentException("No registry for " + key);
    }
}
