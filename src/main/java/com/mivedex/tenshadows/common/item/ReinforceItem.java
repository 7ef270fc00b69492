package com.mivedex.tenshadows.common.item;

import java.util.function.ObjIntConsumer;

import net.minecraft.server.level.ServerPlayer;

/**
 * Adds one reinforcement on every drink; ModItems passes ReinforcementManager.addPhysical or
 * addSoul, which store the count and apply it.
 */
public class ReinforceItem extends DrinkItem {
    /**
     * Called with the player and an amount. This class only ever passes 1.
     */
    private final ObjIntConsumer<ServerPlayer> reinforce;

    public ReinforceItem(ObjIntConsumer<ServerPlayer> reinforce, Properties properties) {
        super(properties);
        this.reinforce = reinforce;
    }

    @Override
    protected boolean consume(ServerPlayer player) {
        // Always returns true, so every drink is spent outside creative mode.
        this.reinforce.accept(player, 1);
        return true;
    }
}
