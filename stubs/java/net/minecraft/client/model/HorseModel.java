// Stand-in for Minecraft's net.minecraft.client.model.HorseModel: the horse model baked from its layer.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class HorseModel<T extends Entity> extends HierarchicalModel<T> {
    public HorseModel(ModelPart root) {
        super(root);
    }
}
