package com.mivedex.tenshadows.common.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Held-use item drunk over 42 ticks, like StarRageTechniqueItem; what drinking does is left to
 * consume, and the stack is spent only when it reports success.
 */
public abstract class DrinkItem extends Item {
    public DrinkItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // finishUsingItem runs only if the player holds the use for the full getUseDuration ticks.
        // Letting go early spends nothing.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 42 ticks is 2.1 seconds at 20 ticks per second.
        return 42;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only the server changes player state; the client just finishes the animation.
        if (entity instanceof ServerPlayer player) {
            // The stat is counted even when consume returns false and the stack is kept.
            player.awardStat(Stats.ITEM_USED.get(this));
            // Creative players keep the item.
            if (consume(player) && !player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        // The same stack is returned, shrunk or not. No container item is handed back.
        return stack;
    }

    /**
     * Applies the drink to the player; returning false keeps the stack unspent.
     */
    protected abstract boolean consume(ServerPlayer player);
}
