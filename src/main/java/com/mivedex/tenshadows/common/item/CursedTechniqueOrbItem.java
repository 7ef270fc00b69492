package com.mivedex.tenshadows.common.item;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.util.TenShadowsText;

import net.minecraft.server.level.ServerPlayer;

/**
 * The only source of Ten Shadows; it follows the other technique items' rule and then tells the
 * player the controls.
 */
public class CursedTechniqueOrbItem extends TechniqueItem {
    /**
     * The flag setter is ITenShadowsData::setHasTenShadows. It is set only if canUnlock in
     * TechniqueItem passes.
     */
    public CursedTechniqueOrbItem(Properties properties) {
        super(ITenShadowsData::setHasTenShadows, "Special Grade",
                "Summon shikigami from your shadow: the Divine Wolves and the escape rabbits answer at once, the others must first be subjugated in a ritual.",
                properties);
    }

    @Override
    protected void onUnlocked(ServerPlayer player) {
        // The controls message goes out first, then super syncs. Dropping the super call would
        // leave the client without the new flag until some other sync.
        TenShadowsText.sendUnlockMessage(player);
        super.onUnlocked(player);
    }
}
