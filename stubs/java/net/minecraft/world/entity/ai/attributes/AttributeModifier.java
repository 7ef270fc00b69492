// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeModifier: an id'd change to an attribute by an operation.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        /** Added to the base value. */
        ADD_VALUE,
        /** The (base + added) value times the sum of these is added. */
        ADD_MULTIPLIED_BASE,
        /** The running total is multiplied by (1 + amount), one modifier at a time. */
        ADD_MULTIPLIED_TOTAL
    }
}
