// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel: the player model baked from its layer.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/**
 * Minecraft's PlayerModel extends HumanoidModel; here it gets only the name-based posing from
 * HierarchicalModel.
 */
public class PlayerModel<T extends Entity> extends HierarchicalModel<T> {
    public PlayerModel(ModelPart root) {
        super(root);
    }
}
