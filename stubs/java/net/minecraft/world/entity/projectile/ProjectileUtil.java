// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil: the nearest entity whose box a ray passes through.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * Of the entities in box that pass the filter (never the shooter), the one whose box the segment from start to end
     * meets nearest to start, within maxDistanceSqr; a box that holds start is met at start.
     */
    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult nearest = null;
        double nearestSqr = maxDistanceSqr;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            // Not grown by the entity's pick radius, as Minecraft grows each box.
            AABB bounds = entity.getBoundingBox();
            Vec3 met = bounds.contains(start) ? start : bounds.clip(start, end).orElse(null);
            double distSqr = met == null ? Double.POSITIVE_INFINITY : start.distanceToSqr(met);
            if (distSqr < nearestSqr) {
                nearest = new EntityHitResult(entity, met);
                nearestSqr = distSqr;
            }
        }
        return nearest;
    }
}
