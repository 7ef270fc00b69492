// Stand-in for Minecraft's net.minecraft.stats.Stats: the statistic kinds in use.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft.used");

    private Stats() {
    }
}
