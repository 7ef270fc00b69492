// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob: a mob that can have offspring.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** Nothing breeds in the stand-in; the mod's mobs override this as the game asks them to. */
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // In the game this method is abstract.
        return null;
    }
}
