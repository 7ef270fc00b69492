package com.mivedex.tenshadows.common.item;

import com.mivedex.tenshadows.common.registry.ModEffects;
import com.mivedex.tenshadows.common.util.ZonedInManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Bottled Zoned In: the same effect and length a rewarded Black Flash gives.
 */
public class ZonedPotionItem extends DrinkItem {
    public ZonedPotionItem(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean consume(ServerPlayer player) {
        // Amplifier 0, not ambient, with particles and an icon shown. The length comes from
        // ZonedInManager, so a change to the Black Flash reward changes this too.
        player.addEffect(new MobEffectInstance(ModEffects.ZONED.getHolder().get(), ZonedInManager.DURATION_TICKS, 0, false, true, true));
        // Always true, so the bottle is spent even while Zoned In is already running.
        return true;
    }
}
