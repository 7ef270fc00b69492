/*
 * Grants the Sugar Manipulation technique when the player finishes drinking the item. use starts a
 * 42-tick hold, then finishUsingItem on the server checks the TenShadows capability. Only if none
 * of the sixteen checked technique flags is set does it enable the technique, zero its two sugar
 * timers, sync, play effects and consume one item. When the player already holds a checked
 * technique, the data is still synced but nothing changes and the item stays.
 */
package com.mivedex.tenshadows.common.item;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.registry.ModSounds;
import com.mivedex.tenshadows.common.util.TenShadowsSync;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class SugarManipulationTechniqueItem extends Item {
    public SugarManipulationTechniqueItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The hold begun here leads the game to call finishUsingItem after getUseDuration ticks.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 42 ticks, about 2.1 seconds at 20 ticks per second.
        return 42;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only server players proceed; on the client the stack is returned as is.
        if (entity instanceof ServerPlayer player) {
            player.awardStat(Stats.ITEM_USED.get(this));
            // A single-element array lets the lambda pass its result out, since a captured local
            // cannot be reassigned.
            boolean[] unlocked = new boolean[] { false };

            player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
                if (!data.hasTenShadows() && !data.hasCursedSpeech() && !data.hasExtinguishment()
                        && !data.hasSugarManipulation() && !data.hasPainkillers() && !data.hasBoogieWoogie()
                        && !data.hasProjectionSorcery() && !data.hasExplosiveFlesh() && !data.hasKurayami()
                        && !data.hasInfinity() && !data.hasStarRage() && !data.hasMythicalBeastAmber()
                        && !data.hasSoulDismantle() && !data.hasParalysingGaze() && !data.hasMissileFists()
                        && !data.hasBlackSparksChosen()) {
                    data.setSugarManipulation(true);
                    // Both next-use ticks are set to 0 on grant, so no earlier stored value
                    // carries over into the new technique.
                    data.setNextSugarCakeTick(0L);
                    data.setNextSugarSpikeTick(0L);
                    unlocked[0] = true;
                    TenShadowsSync.sync(player);
                } else {
                    // This sync changes no data; it resends the player's current capability state
                    // to the client even when the grant is refused.
                    TenShadowsSync.sync(player);
                }
            });

            // An absent capability or a refused grant leaves this false, skipping effects and
            // consumption.
            if (unlocked[0]) {
                ServerLevel serverLevel = player.serverLevel();
                // Pitch 1.55 raises the shared consume sound; the null player argument sends it to
                // every nearby player, including the user.
                serverLevel.playSound(null, player.blockPosition(), ModSounds.CURSED_ORB_CONSUME.get(),
                        SoundSource.PLAYERS, 1.0F, 1.55F);
                // Two bursts of 55 and 45 particles, centred one block above the feet.
                serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0D,
                        player.getZ(), 55, 0.55D, 0.7D, 0.55D, 0.03D);
                serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 1.0D,
                        player.getZ(), 45, 0.5D, 0.65D, 0.5D, 0.025D);

                // Creative-mode players keep the item.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
            }
        }

        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        TechniqueTooltipHelper.addDescription(tooltip, "Grade 2",
                "Manipulate sugar.... create sweet treats or increase the sugar in your blood to get the caffeine going!");
    }
}
