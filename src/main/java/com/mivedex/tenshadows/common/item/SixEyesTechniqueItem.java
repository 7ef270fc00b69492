package com.mivedex.tenshadows.common.item;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.util.SixEyesManager;

import net.minecraft.server.level.ServerPlayer;

/**
 * Six Eyes sits beside another technique (the HUD pages between them), so owning Six Eyes
 * already is the only thing that blocks it.
 */
public class SixEyesTechniqueItem extends TechniqueItem {
    public SixEyesTechniqueItem(Properties properties) {
        super(ITenShadowsData::setSixEyes, "Special Grade",
                "See the cursed techniques, health and soul of everything around you, and use your own cursed energy so precisely that every cooldown is halved.",
                properties);
    }

    @Override
    protected boolean canUnlock(ITenShadowsData data) {
        // Another owned technique does not block Six Eyes, unlike the base rule. A second Six Eyes
        // item is kept.
        return !data.hasSixEyes();
    }

    /**
     * This replaces the base onUnlocked without calling super, so TenShadowsSync.sync is not
     * called from here.
     */
    @Override
    protected void onUnlocked(ServerPlayer player) {
        // Cooldowns already running get the halving too; this also syncs the player.
        SixEyesManager.compressActiveCooldowns(player);
    }
}
