// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil: the nearest entity whose box a ray passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** Among the entities in box that pass the filter (never the shooter), the one the ray from start to end meets first within maxDistanceSqr. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 foundAt = null;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            AABB bounds = entity.getBoundingBox();
            Optional<Vec3> clip = bounds.clip(start, end);
            if (bounds.contains(start)) {
                if (best >= 0.0D) {
                    found = entity;
                    foundAt = clip.orElse(start);
                    best = 0.0D;
                }
            } else if (clip.isPresent()) {
                double dist = start.distanceToSqr(clip.get());
                if (dist < best || best == 0.0D) {
                    found = entity;
                    foundAt = clip.get();
                    best = dist;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }
}
