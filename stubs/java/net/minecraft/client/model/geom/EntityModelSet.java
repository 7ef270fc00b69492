// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet: bakes a layer into its tree of parts.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityModelSet {
    // Part trees, written "name(child,child),name": one box per part.
    private static final Map<ModelLayerLocation, String> LAYERS = Map.of(
            ModelLayers.WOLF, "head(real_head),body,upper_body,right_hind_leg,left_hind_leg,right_front_leg,left_front_leg,tail(real_tail)",
            ModelLayers.HORSE, "body(tail),head_parts(head,mane,upper_mouth),right_hind_leg,left_hind_leg,right_front_leg,left_front_leg",
            ModelLayers.PHANTOM, "body(head,tail_base(tail_tip),left_wing_base(left_wing_tip),right_wing_base(right_wing_tip))",
            ModelLayers.RABBIT, "head,left_ear,right_ear,nose,body,tail,left_haunch,right_haunch,left_hind_foot,right_hind_foot,left_front_leg,right_front_leg",
            ModelLayers.FROG, "body(head(eyes),tongue,left_arm,right_arm),left_leg,right_leg",
            ModelLayers.HOGLIN, "head(left_ear,right_ear,left_horn,right_horn),body(mane),right_front_leg,left_front_leg,right_hind_leg,left_hind_leg",
            ModelLayers.WARDEN, "bone(body(head(left_tendril,right_tendril),left_arm,right_arm),left_leg,right_leg)",
            ModelLayers.PLAYER, "head(hat),body(jacket),right_arm(right_sleeve),left_arm(left_sleeve),right_leg(right_pants),left_leg(left_pants)",
            ModelLayers.PLAYER_SLIM, "head(hat),body(jacket),right_arm(right_sleeve),left_arm(left_sleeve),right_leg(right_pants),left_leg(left_pants)");

    /**
     * Minecraft bakes each layer from its registered definition, with real cubes, offsets and
     * texture sizes. This stub builds only the named tree of parts from the fixed strings above,
     * so only those nine layers exist, and each part gets the same box and the same pivot.
     */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        String tree = LAYERS.get(layer);
        if (tree == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        int[] at = {0};
        // The top-level parts hang 12 px below the model origin; their children sit at their parent's pivot.
        return new ModelPart(false, 0.0F, 0.0F, 0.0F, parse(tree, at, 12.0F));
    }

    private static Map<String, ModelPart> parse(String tree, int[] at, float pivotY) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        while (at[0] < tree.length() && tree.charAt(at[0]) != ')') {
            int start = at[0];
            while (at[0] < tree.length() && ",()".indexOf(tree.charAt(at[0])) < 0) {
                at[0]++;
            }
            String name = tree.substring(start, at[0]);
            Map<String, ModelPart> children = Map.of();
            if (at[0] < tree.length() && tree.charAt(at[0]) == '(') {
                at[0]++;
                children = parse(tree, at, 0.0F);
                at[0]++;
            }
            parts.put(name, new ModelPart(true, 0.0F, pivotY, 0.0F, children));
            if (at[0] < tree.length() && tree.charAt(at[0]) == ',') {
                at[0]++;
            }
        }
        return parts;
    }
}
