// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the blocks of the flat world.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

/**
 * Holds five blocks, unlike the game's Blocks, which registers every block.
 */
public final class Blocks {
    public static final Block AIR = new Block(ResourceLocation.withDefaultNamespace("air"), 0.0F, 0.0F, null);
    public static final Block GRASS_BLOCK = new Block(ResourceLocation.withDefaultNamespace("grass_block"), 0.6F, 0.6F, () -> Items.DIRT);
    public static final Block DIRT = new Block(ResourceLocation.withDefaultNamespace("dirt"), 0.5F, 0.5F, () -> Items.DIRT);
    public static final Block STONE = new Block(ResourceLocation.withDefaultNamespace("stone"), 1.5F, 6.0F, () -> Items.COBBLESTONE);
    public static final Block BEDROCK = new Block(ResourceLocation.withDefaultNamespace("bedrock"), -1.0F, 3600000.0F, null);

    private Blocks() {
    }
}
