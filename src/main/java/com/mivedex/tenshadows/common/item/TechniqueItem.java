package com.mivedex.tenshadows.common.item;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.registry.ModSounds;
import com.mivedex.tenshadows.common.util.TenShadowsSync;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Technique item on StarRageTechniqueItem's pattern: it grants its technique only to a player who
 * holds none of the listed techniques yet, and is kept otherwise. One class serves every plain
 * technique; ModItems passes the flag setter, grade and description.
 */
public class TechniqueItem extends DrinkItem {
    /**
     * Called with the capability data and true. This class never passes false.
     */
    private final BiConsumer<ITenShadowsData, Boolean> grant;
    private final String grade;
    private final String description;

    /**
     * grade and description are used only for the tooltip. grant decides which flag drinking sets.
     */
    public TechniqueItem(BiConsumer<ITenShadowsData, Boolean> grant, String grade, String description, Properties properties) {
        super(properties);
        this.grant = grant;
        this.grade = grade;
        this.description = description;
    }

    @Override
    protected boolean consume(ServerPlayer player) {
        // Single-element array so the capability lambda can report back.
        boolean[] unlocked = new boolean[] { false };
        // ifPresent runs the lambda straight away when the capability exists, so unlocked[0] is
        // final before the check below.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (canUnlock(data)) {
                this.grant.accept(data, true);
                unlocked[0] = true;
            }
        });

        // A player without the capability falls through here as well and keeps the item.
        if (unlocked[0]) {
            // onUnlocked runs before the sound and particles. Subclasses add to it there, such as
            // the orb's message or the Six Eyes cooldown change.
            onUnlocked(player);
            ServerLevel serverLevel = player.serverLevel();
            // A null player sends the sound to everyone nearby, the drinker included.
            serverLevel.playSound(null, player.blockPosition(), ModSounds.CURSED_ORB_CONSUME.get(),
                    SoundSource.PLAYERS, 1.0F, 0.65F);
            // 70 sculk souls and then 95 portal particles, centred one block above the feet.
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, player.getX(), player.getY() + 1.0D,
                    player.getZ(), 70, 0.55D, 0.8D, 0.55D, 0.035D);
            serverLevel.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0D,
                    player.getZ(), 95, 0.6D, 0.9D, 0.6D, 0.08D);
        }
        // DrinkItem spends the stack only when this is true.
        return unlocked[0];
    }

    /**
     * The same sixteen flags StarRageTechniqueItem tests, the item's own among them, so a second
     * use or any other owned technique leaves the item unspent. Six Eyes is not in this list.
     */
    protected boolean canUnlock(ITenShadowsData data) {
        // Any one of these flags set means false. A new plain technique needs its flag added here,
        // and in StarRageTechniqueItem, to keep the one-technique rule.
        return !data.hasTenShadows() && !data.hasCursedSpeech() && !data.hasExtinguishment()
                && !data.hasSugarManipulation() && !data.hasPainkillers() && !data.hasBoogieWoogie()
                && !data.hasProjectionSorcery() && !data.hasExplosiveFlesh() && !data.hasKurayami()
                && !data.hasInfinity() && !data.hasStarRage() && !data.hasMythicalBeastAmber()
                && !data.hasSoulDismantle() && !data.hasParalysingGaze() && !data.hasMissileFists()
                && !data.hasBlackSparksChosen();
    }

    /**
     * Runs once the flag is set; the sync lets the client see the new technique without waiting
     * for another update.
     */
    protected void onUnlocked(ServerPlayer player) {
        TenShadowsSync.sync(player);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip shows only the grade and description lines.
        TechniqueTooltipHelper.addDescription(tooltip, this.grade, this.description);
    }
}
