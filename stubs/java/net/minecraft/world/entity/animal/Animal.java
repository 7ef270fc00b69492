// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal: a mob that eats food and mates with its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** No food item exists in the stand-in; the mod's mobs override this as the game asks them to. */
    public boolean isFood(ItemStack stack) {
        return false;
    }

    public boolean canMate(Animal other) {
        // Vanilla also needs both in love.
        return other != this && other.getClass() == getClass();
    }
}
