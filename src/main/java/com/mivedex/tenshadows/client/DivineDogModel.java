/*
 * Draws the dog on the vanilla wolf model, but caps how far the legs swing and holds the tail at a
 * fixed pose. The constructor looks up the tail parts by name and tolerates either being absent.
 * Both animation hooks pass the capped swing to the wolf code and then reapply the tail pose, so
 * whatever the wolf code set for the tail is overwritten.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.entity.DivineDogEntity;

import net.minecraft.client.model.WolfModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class DivineDogModel<T extends DivineDogEntity> extends WolfModel<T> {
    private final ModelPart tailBase;
    private final ModelPart tailTip;

    public DivineDogModel(ModelPart root) {
        super(root);
        this.tailBase = findChild(root, "tail");
        // The tail tip is looked up under the tail first, then at the root. Either field may end
        // up null, and lockTail skips a null part.
        ModelPart candidateTip = this.tailBase != null ? findChild(this.tailBase, "real_tail") : null;
        this.tailTip = candidateTip != null ? candidateTip : findChild(root, "real_tail");
    }

    @Override
    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // The swing amount is capped at 0.55, so a fast run of 0.9 animates like 0.55 and limits
        // the stride.
        float cappedSwing = Math.min(limbSwingAmount, 0.55F);
        super.prepareMobModel(entity, limbSwing, cappedSwing, partialTick);
        // This runs after super so the fixed tail angles replace the ones the wolf model just
        // computed.
        this.lockTail(entity);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float cappedSwing = Math.min(limbSwingAmount, 0.55F);
        super.setupAnim(entity, limbSwing, cappedSwing, ageInTicks, netHeadYaw, headPitch);
        this.lockTail(entity);
    }

    private void lockTail(T entity) {
        // The raise angle in radians depends on the variant: 0.92 for the totality variant, 0.82
        // for any other. The tip is then straightened.
        float tailAngle = entity.getDogVariant().isTotality() ? 0.92F : 0.82F;
        if (this.tailBase != null) {
            this.tailBase.xRot = tailAngle;
            this.tailBase.yRot = 0.0F;
            this.tailBase.zRot = 0.0F;
        }
        if (this.tailTip != null) {
            this.tailTip.xRot = 0.0F;
            this.tailTip.yRot = 0.0F;
            this.tailTip.zRot = 0.0F;
        }
    }

    /**
     * Any runtime exception from the lookup, such as an unknown part name, yields null instead of
     * failing model construction.
     */
    private static ModelPart findChild(ModelPart parent, String name) {
        try {
            return parent.getChild(name);
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
