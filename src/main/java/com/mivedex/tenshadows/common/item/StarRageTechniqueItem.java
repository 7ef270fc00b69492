/*
 * Grants the Star Rage technique to a player who drinks this item. use starts a 42-tick hold, and
 * when the hold completes on the server, finishUsingItem checks the player's TenShadows
 * capability. It sets the Star Rage flag only if none of the sixteen checked technique flags is
 * set, then syncs the change, plays effects and consumes one item. If the player already has a
 * checked technique, nothing changes and the item is kept.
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

public class StarRageTechniqueItem extends Item {
    public StarRageTechniqueItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Starting the use hold is what makes the game call finishUsingItem once getUseDuration
        // ticks have passed; consume reports the interaction as handled.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 42 ticks is 2.1 seconds at the standard 20 ticks per second.
        return 42;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only a server player passes this check, so the client-side call returns the stack
        // untouched and the grant happens once, on the server.
        if (entity instanceof ServerPlayer player) {
            player.awardStat(Stats.ITEM_USED.get(this));
            // A one-element array lets the lambda below report success, since a captured local
            // variable cannot be reassigned inside it.
            boolean[] unlocked = new boolean[] { false };

            // If the capability is absent the lambda never runs, unlocked stays false, and no
            // effects play and no item is consumed.
            player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
                if (!data.hasTenShadows() && !data.hasCursedSpeech() && !data.hasExtinguishment()
                        && !data.hasSugarManipulation() && !data.hasPainkillers() && !data.hasBoogieWoogie()
                        && !data.hasProjectionSorcery() && !data.hasExplosiveFlesh() && !data.hasKurayami()
                        && !data.hasInfinity() && !data.hasStarRage() && !data.hasMythicalBeastAmber()
                        && !data.hasSoulDismantle() && !data.hasParalysingGaze() && !data.hasMissileFists()
                        && !data.hasBlackSparksChosen()) {
                    data.setStarRage(true);
                    unlocked[0] = true;
                    // Sync sends the new flag to the client; in this item it runs only on a
                    // successful grant.
                    TenShadowsSync.sync(player);
                }
            });

            if (unlocked[0]) {
                ServerLevel serverLevel = player.serverLevel();
                // A null player argument means the sound is sent to everyone nearby, including the
                // user; pitch 0.65 lowers the shared consume sound.
                serverLevel.playSound(null, player.blockPosition(), ModSounds.CURSED_ORB_CONSUME.get(),
                        SoundSource.PLAYERS, 1.0F, 0.65F);
                // Particles are centred one block above the feet, spread by the three per-axis
                // offsets and moving at the last argument's speed, 70 of them here and 95 in the
                // portal burst.
                serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, player.getX(), player.getY() + 1.0D,
                        player.getZ(), 70, 0.55D, 0.8D, 0.55D, 0.035D);
                serverLevel.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0D,
                        player.getZ(), 95, 0.6D, 0.9D, 0.6D, 0.08D);

                // Players in creative mode keep the item.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
            }
        }

        // On refusal the stack comes back whole, so the player still holds the item.
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        TechniqueTooltipHelper.addDescription(tooltip, "Special Grade",
                "Give objects or yourself density or mass, considering the formula to force is mass times acceleration, punches backed up by Star Rage will deal extra knockback and damage, also create an object so dense, you create a black hole.");
    }
}
