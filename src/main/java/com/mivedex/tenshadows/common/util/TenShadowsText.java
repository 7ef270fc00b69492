package com.mivedex.tenshadows.common.util;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class TenShadowsText {

    public static void sendUnlockMessage(ServerPlayer player) {
        sendControls(player, false);
    }

    /**
     * Worded as the HUD's Ten Shadows page words them, so chat and HUD name the same keys. Only the
     * wolves' lines are sent: they are what a new owner starts with and what a dog summon is about;
     * the cooldown line stays on the HUD, where it counts down.
     */
    public static void sendControls(ServerPlayer player, boolean hasTotality) {
        String wolves = hasTotality ? "Wolf: Totality" : "Divine Wolves";
        player.sendSystemMessage(Component.literal("§5§lTen Shadows"));
        player.sendSystemMessage(Component.literal("§8LEFT/RIGHT §7- Change shikigami"));
        player.sendSystemMessage(Component.literal("§8R §7- Summon/dismiss " + wolves));
        player.sendSystemMessage(Component.literal("§8Passive §7- none; command attacks with movesets"));
    }
}
