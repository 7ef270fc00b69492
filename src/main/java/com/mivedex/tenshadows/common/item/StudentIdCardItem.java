/*
 * Stamps a student ID card with the first player who carries it. On the server, inventoryTick
 * reads the card's custom data and, unless it is already marked Assigned, looks up the player's
 * technique and grade through the TenShadows capability. It then writes owner, technique, grade
 * and a face entry back into the stack, plus a custom name. getName and appendHoverText read the
 * same tag keys to show either a blank card or the owner's details. Because Assigned is set on
 * that first write, later changes to the player's techniques never reach the card.
 */
package com.mivedex.tenshadows.common.item;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class StudentIdCardItem extends Item {
    public StudentIdCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Assignment happens only on the server and only for players; any other entity holding the
        // card leaves it blank.
        if (level.isClientSide || !(entity instanceof Player player)) {
            return;
        }

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag hands back a copy, so the edits below take effect only once written back with
        // stack.set.
        CompoundTag tag = customData.copyTag();

        // This flag makes the stamp one-shot: once set, the card keeps its first owner and details
        // even if another player later carries it.
        if (tag.getBoolean("Assigned")) {
            return;
        }

        TechniqueInfo info = getTechniqueInfo(player);

        tag.putBoolean("Assigned", true);
        tag.putString("Owner", player.getName().getString());
        tag.putString("Technique", info.technique());
        tag.putString("Grade", info.grade());
        tag.putString("Face", "Player profile face: " + player.getName().getString());

        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The custom name matches what getName builds for an assigned card.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(player.getName().getString() + "'s Student Id Card"));
    }

    @Override
    public Component getName(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Both checks are needed: a tag with Assigned set but no Owner still reads as a blank
        // card.
        if (!tag.getBoolean("Assigned") || !tag.contains("Owner")) {
            return Component.literal("Blank Student Id Card");
        }

        return Component.literal(tag.getString("Owner") + "'s Student Id Card");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!tag.getBoolean("Assigned")) {
            // The section-sign codes are Minecraft's legacy formatting codes that colour each
            // line, for example §7 for gray and §6 for gold.
            tooltip.add(Component.literal("§7Pick it up to imprint your face, technique, and grade."));
            return;
        }

        tooltip.add(Component.literal("§8━━━━━━━━━━━━━━━━"));
        tooltip.add(Component.literal("§fOwner: §b" + tag.getString("Owner")));
        tooltip.add(Component.literal("§fTechnique: §d" + tag.getString("Technique")));
        tooltip.add(Component.literal("§fGrade: §6" + tag.getString("Grade")));
        // The Face line prints the Owner value, not the stored Face entry.
        tooltip.add(Component.literal("§7Face: §f" + tag.getString("Owner")));
        tooltip.add(Component.literal("§8━━━━━━━━━━━━━━━━"));
    }

    private static TechniqueInfo getTechniqueInfo(Player player) {
        // Starts as None at Grade 4, which is returned unchanged when the capability is missing or
        // no listed flag is set; the array lets the lambda replace it.
        final TechniqueInfo[] info = new TechniqueInfo[] { new TechniqueInfo("None", "Grade 4") };

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            // The chain takes the first matching flag in this fixed order, so a player flagged
            // with both Infinity and Six Eyes is recorded as Infinity, Special Grade.
            if (data.hasTenShadows()) {
                info[0] = new TechniqueInfo("Ten Shadows", "Special Grade");
            } else if (data.hasExtinguishment()) {
                info[0] = new TechniqueInfo("Extinguishment", "Special Grade");
            } else if (data.hasProjectionSorcery()) {
                info[0] = new TechniqueInfo("Projection Sorcery", "Special Grade");
            } else if (data.hasBoogieWoogie()) {
                info[0] = new TechniqueInfo("Boogie Woogie", "Grade 1");
            } else if (data.hasCursedSpeech()) {
                info[0] = new TechniqueInfo("Cursed Speech", "Grade 2");
            } else if (data.hasSugarManipulation()) {
                info[0] = new TechniqueInfo("Sugar Manipulation", "Grade 2");
            } else if (data.hasExplosiveFlesh()) {
                info[0] = new TechniqueInfo("Explosive Flesh", "Grade 2");
            } else if (data.hasKurayami()) {
                info[0] = new TechniqueInfo("Kurayami", "Special Grade");
            } else if (data.hasInfinity()) {
                info[0] = new TechniqueInfo("Infinity", "Special Grade");
            } else if (data.hasSixEyes()) {
                info[0] = new TechniqueInfo("Six Eyes", "Special Grade");
            } else if (data.hasStarRage()) {
                info[0] = new TechniqueInfo("Star Rage", "Special Grade");
            } else if (data.hasMythicalBeastAmber()) {
                info[0] = new TechniqueInfo("Mythical Beast Amber", "Special Grade");
            } else if (data.hasPainkillers()) {
                info[0] = new TechniqueInfo("Painkillers", "Grade 4");
            } else if (data.hasSoulDismantle()) {
                info[0] = new TechniqueInfo("Soul Dismantle", "Special Grade");
            } else if (data.hasParalysingGaze()) {
                info[0] = new TechniqueInfo("Paralysing Gaze", "Grade 1");
            } else if (data.hasMissileFists()) {
                info[0] = new TechniqueInfo("Missile Fists", "Special Grade");
            } else if (data.hasBlackSparksChosen()) {
                info[0] = new TechniqueInfo("Black Sparks Chosen", "Special Grade");
            }
        });

        return info[0];
    }

    /**
     * Holds the technique name and grade strings that inventoryTick writes into the card's tag.
     */
    private static record TechniqueInfo(String technique, String grade) {
    }
}
