// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.Horse: a horse that can be tamed.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Horse extends Animal {
    private boolean tamed;

    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }

    /** Health and walking speed. */
    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        // This leaves out the game's horse jump strength, and nothing rolls each horse its own
        // health, speed and jump at spawn.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 53.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.225D);
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Tame", tamed);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.tamed = tag.getBoolean("Tame");
    }
}
