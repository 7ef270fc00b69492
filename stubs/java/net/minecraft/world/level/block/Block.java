// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a kind of block with its hardness, blast resistance and drop.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final ResourceLocation id;
    private final float destroyTime;
    private final float explosionResistance;
    @Nullable
    private final Supplier<Item> drop;
    private final BlockState defaultState;

    public Block(ResourceLocation id, float destroyTime, float explosionResistance, @Nullable Supplier<Item> drop) {
        this.id = id;
        this.destroyTime = destroyTime;
        this.explosionResistance = explosionResistance;
        this.drop = drop;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    /** The item it drops when broken, or null. */
    @Nullable
    public Item getDrop() {
        // Drops come from a fixed supplier here, while the game's Block takes its drops from loot
        // tables.
        return drop == null ? null : drop.get();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
