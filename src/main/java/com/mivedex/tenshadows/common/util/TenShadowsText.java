package com.mivedex.tenshadows.common.util;

import net.minecraft.server.level.ServerPlayer;

public class TenShadowsText {

    public static void sendUnlockMessage(ServerPlayer player) {
        sendControls(player, false);
    }

    /**
     * The body is empty, so neither this nor sendUnlockMessage sends anything.
     */
    public static void sendControls(ServerPlayer player, boolean hasTotality) {
    }
}
