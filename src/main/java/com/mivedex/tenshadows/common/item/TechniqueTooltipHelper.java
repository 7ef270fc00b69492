package com.mivedex.tenshadows.common.item;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Shared tooltip layout for the technique items, in the colours of the student card's grade line.
 */
public class TechniqueTooltipHelper {
    public static void addDescription(List<Component> tooltip, String grade, String description) {
        // §f is white for the label and §6 is gold for the grade. §7 makes the description grey.
        tooltip.add(Component.literal("§fGrade: §6" + grade));
        tooltip.add(Component.literal("§7" + description));
    }
}
