// Stand-in for Minecraft's net.minecraft.client.model.WolfModel: the wolf model, whose tail wags with the walk.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class WolfModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart tail;

    public WolfModel(ModelPart root) {
        super(root);
        this.tail = root.getChild("tail");
    }

    @Override
    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        tail.yRot = (float) Math.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
    }
}
