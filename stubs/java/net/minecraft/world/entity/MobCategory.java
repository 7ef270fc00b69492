// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory: the spawn group an entity type counts in.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Only three of Minecraft's categories, with no spawn caps.
     */
    MONSTER,
    CREATURE,
    MISC
}
