// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie: a plain hostile mob to fight (no AI of its own).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /** Its walking speed, for when the mod makes it walk. */
    public static AttributeSupplier.Builder createAttributes() {
        // Vanilla also adds damage and armor.
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.23D);
    }
}
