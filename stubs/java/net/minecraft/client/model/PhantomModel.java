// Stand-in for Minecraft's net.minecraft.client.model.PhantomModel: the phantom model baked from its layer.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class PhantomModel<T extends Entity> extends HierarchicalModel<T> {
    public PhantomModel(ModelPart root) {
        super(root);
    }
}
