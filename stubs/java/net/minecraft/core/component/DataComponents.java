// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the item stack data kinds in use.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>(id("custom_data"),
            (tag, v) -> tag.put(id("custom_data").toString(), v.copyTag()),
            (tag, key) -> CustomData.of(tag.getCompound(key)));
    /** Saved as its plain text. */
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>(id("custom_name"),
            (tag, v) -> tag.putString(id("custom_name").toString(), v.getString()),
            (tag, key) -> Component.literal(tag.getString(key)));
    /** An item's default attribute modifiers (from Item.Properties.attributes). */
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            new DataComponentType<>(id("attribute_modifiers"), null, null);

    private DataComponents() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
