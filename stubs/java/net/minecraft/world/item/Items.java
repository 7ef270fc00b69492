// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items in use (the mod's, and the flat world's block drops), registered in ForgeRegistries.ITEMS.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    /** What an empty stack holds. */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new Item(new Item.Properties()));
    public static final Item DIRT = register("dirt", new Item(new Item.Properties()));
    public static final Item CAKE = register("cake", new Item(new Item.Properties().stacksTo(1)));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(ResourceLocation.withDefaultNamespace(id), item);
        return item;
    }
}
