// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: walks a mob straight toward a point until it is reached.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    @Nullable
    private Vec3 goal;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.goal = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        // Always true; vanilla returns false when no path to the point can be found.
        return true;
    }

    /** Heads for where the entity stands now; callers re-issue it to follow a moving entity. */
    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
    }

    public void stop() {
        this.goal = null;
    }

    public boolean isDone() {
        return goal == null;
    }

    public void tick() {
        if (goal == null) {
            return;
        }
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        double dy = goal.y - mob.getY();
        double reach = Math.max(0.5D, mob.getBbWidth() / 2.0D);
        boolean flying = mob.isNoGravity();
        if (dx * dx + dz * dz <= reach * reach && (!flying || Math.abs(dy) <= reach)) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }
}
