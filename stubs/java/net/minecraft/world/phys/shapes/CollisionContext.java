// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: who a collision test is for (none, or an entity).
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return () -> null;
    }

    @Nullable
    Entity getEntity();
}
