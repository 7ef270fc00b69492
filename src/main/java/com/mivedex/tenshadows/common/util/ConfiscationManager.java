/*
 * Reads and removes a player's techniques from the TEN_SHADOWS capability, using the integer IDs
 * 0–15 both as switch keys and as bit positions. getTechniqueMask folds each has-flag into one
 * int, bit() turns an ID into its single-bit value for testing against that mask, and getName maps
 * the same IDs to display labels. removeTechnique checks the ID range, confirms through has() that
 * the player holds the technique, and clears its flag along with any related target, next-use
 * ticks or helper-manager state. It then plays sound and particles and syncs the data. Ten Mobs
 * gets its own teardown in removeTenMobs because it carries many summons, flags and counters.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public class ConfiscationManager {

    // Technique IDs, also used as bit positions in the technique mask
    public static final int TEN_MOBS            = 0;
    public static final int CURSED_SPEECH       = 1;
    public static final int EXTINGUISHMENT      = 2;
    public static final int SUGAR_MANIPULATION  = 3;
    public static final int PAINKILLERS         = 4;
    public static final int BOOGIE_WOOGIE       = 5;
    public static final int PROJECTION_SORCERY  = 6;
    public static final int EXPLOSIVE_FLESH     = 7;
    public static final int INFINITY            = 8;
    public static final int SIX_EYES            = 9;
    public static final int STAR_RAGE           = 10;
    public static final int MYTHICAL_BEAST_AMBER = 11;
    public static final int SOUL_DISMANTLE      = 12;
    public static final int PARALYSING_GAZE     = 13;
    public static final int MISSILE_FISTS       = 14;
    public static final int BLACK_SPARKS_CHOSEN = 15;

    /**
     * Builds the mask by OR-ing 1 << id for each technique the capability reports; a one-element
     * array is used because the lambda cannot assign a local. Example: a player with only Cursed
     * Speech and Infinity gets (1<<1)|(1<<8) = 2 + 256 = 258. Without the capability the result is
     * 0, the same as a player with no techniques. With IDs up to 15 the mask stays in the low 16
     * bits, so it is never negative.
     */
    public static int getTechniqueMask(ServerPlayer player) {
        int[] mask = {0};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(d -> {
            if (d.hasTenShadows())          mask[0] |= (1 << TEN_MOBS);
            if (d.hasCursedSpeech())        mask[0] |= (1 << CURSED_SPEECH);
            if (d.hasExtinguishment())      mask[0] |= (1 << EXTINGUISHMENT);
            if (d.hasSugarManipulation())   mask[0] |= (1 << SUGAR_MANIPULATION);
            if (d.hasPainkillers())         mask[0] |= (1 << PAINKILLERS);
            if (d.hasBoogieWoogie())        mask[0] |= (1 << BOOGIE_WOOGIE);
            if (d.hasProjectionSorcery())   mask[0] |= (1 << PROJECTION_SORCERY);
            if (d.hasExplosiveFlesh())      mask[0] |= (1 << EXPLOSIVE_FLESH);
            if (d.hasInfinity())            mask[0] |= (1 << INFINITY);
            if (d.hasSixEyes())             mask[0] |= (1 << SIX_EYES);
            if (d.hasStarRage())            mask[0] |= (1 << STAR_RAGE);
            if (d.hasMythicalBeastAmber())  mask[0] |= (1 << MYTHICAL_BEAST_AMBER);
            if (d.hasSoulDismantle())       mask[0] |= (1 << SOUL_DISMANTLE);
            if (d.hasParalysingGaze())      mask[0] |= (1 << PARALYSING_GAZE);
            if (d.hasMissileFists())        mask[0] |= (1 << MISSILE_FISTS);
            if (d.hasBlackSparksChosen())   mask[0] |= (1 << BLACK_SPARKS_CHOSEN);
        });
        return mask[0];
    }

    /**
     * Returns the single-bit value for an ID, e.g. bit(SIX_EYES) = 1 << 9 = 512, so (mask &
     * bit(id)) != 0 tests membership. There is no range check, and Java uses only the low five
     * bits of a shift distance, so bit(32) equals bit(0); only 0–15 match a technique.
     */
    public static int bit(int id) {
        return 1 << id;
    }

    /**
     * Returns true only when the player held the technique and it was cleared. A null player, an
     * ID outside 0–15, a missing capability or a technique the player lacks all return false with
     * no effects. Sound, particles and sync run outside the lambda and only after a removal, so a
     * no-op call sends nothing.
     */
    public static boolean removeTechnique(ServerPlayer player, int techniqueId) {
        if (player == null || techniqueId < 0 || techniqueId > 15) return false;
        boolean[] removed = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(d -> {
            // Checking first keeps the effects and the true result from firing for a technique
            // that was never held.
            if (!has(d, techniqueId)) return;
            // Each case clears the ownership flag and, where the technique keeps state, resets
            // that too: a stored target UUID, next-use ticks set to 0L, or the matching manager's
            // clear call for this player.
            switch (techniqueId) {
                case TEN_MOBS -> {
                    removeTenMobs(player, d);
                }
                case CURSED_SPEECH       -> { d.setCursedSpeech(false);           d.setCursedSpeechTarget(null); }
                case EXTINGUISHMENT      -> { d.setExtinguishment(false);         d.setNextJacobsLadderTick(0L); }
                case SUGAR_MANIPULATION  -> { d.setSugarManipulation(false);      d.setNextSugarCakeTick(0L); d.setNextSugarSpikeTick(0L); }
                case PAINKILLERS         -> d.setPainkillers(false);
                case BOOGIE_WOOGIE       -> d.setBoogieWoogie(false);
                case PROJECTION_SORCERY  -> d.setProjectionSorcery(false);
                case EXPLOSIVE_FLESH     -> d.setExplosiveFlesh(false);
                case INFINITY            -> d.setInfinity(false);
                case SIX_EYES            -> d.setSixEyes(false);
                case STAR_RAGE           -> d.setStarRage(false);
                case MYTHICAL_BEAST_AMBER -> { d.setMythicalBeastAmber(false); MythicalBeastAmberManager.clear(player); }
                case SOUL_DISMANTLE      -> { d.setSoulDismantle(false); SoulDismantleManager.clearCooldown(player); }
                case PARALYSING_GAZE     -> { d.setParalysingGaze(false); ParalysingGazeManager.clear(player); }
                case MISSILE_FISTS       -> d.setMissileFists(false);
                case BLACK_SPARKS_CHOSEN -> d.setBlackSparksChosen(false);
                // Not reachable after the range check and has(), which returns false for any other
                // ID.
                default                  -> {}
            }
            // Set after the switch, so it is true only once a case has run.
            removed[0] = true;
        });
        if (removed[0]) {
            // The sound is played with a null source player at the player's block position,
            // followed by two particle bursts centred 1.0 above the player's feet.
            var level = player.serverLevel();
            level.playSound(null, player.blockPosition(), ModSounds.ABYSS_DISMISS.get(),
                    SoundSource.PLAYERS, 0.9f, 0.75f);
            level.sendParticles(ParticleTypes.SQUID_INK,
                    player.getX(), player.getY() + 1.0, player.getZ(), 55, 0.45, 0.75, 0.45, 0.04);
            level.sendParticles(ParticleTypes.PORTAL,
                    player.getX(), player.getY() + 1.0, player.getZ(), 45, 0.45, 0.75, 0.45, 0.07);
            // Sync comes after all changes so it carries the cleared state.
            TenShadowsSync.sync(player);
        }
        return removed[0];
    }

    /**
     * Same checks as getTechniqueMask, keyed by ID; unknown IDs yield false, which makes
     * removeTechnique return false for them.
     */
    private static boolean has(ITenShadowsData d, int id) {
        return switch (id) {
            case TEN_MOBS            -> d.hasTenShadows();
            case CURSED_SPEECH       -> d.hasCursedSpeech();
            case EXTINGUISHMENT      -> d.hasExtinguishment();
            case SUGAR_MANIPULATION  -> d.hasSugarManipulation();
            case PAINKILLERS         -> d.hasPainkillers();
            case BOOGIE_WOOGIE       -> d.hasBoogieWoogie();
            case PROJECTION_SORCERY  -> d.hasProjectionSorcery();
            case EXPLOSIVE_FLESH     -> d.hasExplosiveFlesh();
            case INFINITY            -> d.hasInfinity();
            case SIX_EYES            -> d.hasSixEyes();
            case STAR_RAGE           -> d.hasStarRage();
            case MYTHICAL_BEAST_AMBER -> d.hasMythicalBeastAmber();
            case SOUL_DISMANTLE      -> d.hasSoulDismantle();
            case PARALYSING_GAZE     -> d.hasParalysingGaze();
            case MISSILE_FISTS       -> d.hasMissileFists();
            case BLACK_SPARKS_CHOSEN -> d.hasBlackSparksChosen();
            default                  -> false;
        };
    }

    /**
     * First calls seven managers to dismiss or disperse summons (KurayamiManager through its
     * owner-died path). It then clears the main flag and each sub-technique flag, zeroes every
     * next-use tick and hold or ritual counter, and resets the shikigami slots.
     */
    private static void removeTenMobs(ServerPlayer player, ITenShadowsData d) {
        DogSummonManager.dismissDogs(player, false);
        RabbitEscapeManager.disperseRabbits(player);
        ElectricPhantomManager.dispersePhantoms(player, false);
        ToadManager.dismissToad(player, false);
        RestorationHorseManager.dismiss(player, false);
        RagingHoglinManager.dismiss(player, false);
        KurayamiManager.onOwnerDied(player);

        d.setHasTenShadows(false);
        d.setWolfTotality(false);
        d.setElectricPhantom(false);
        d.setToad(false);
        d.setRestorationSteed(false);
        d.setRagingHoglin(false);
        d.setKurayami(false);

        d.setNextWolfSummonTick(0L);
        d.setNextRabbitEscapeTick(0L);
        d.setNextElectricPhantomTick(0L);
        d.setNextElectricPursuitTick(0L);
        d.setNextToadPullTick(0L);
        d.setNextToadSlamTick(0L);
        d.setNextHoglinChargeTick(0L);

        // Hold and ritual progress counters go back to zero so no partial hold or ritual remains.
        d.setRabbitEscapeHolding(false);
        d.setRabbitEscapeHoldTicks(0);
        d.setElectricPhantomRitualTicks(0);
        d.setToadRitualTicks(0);
        d.setRestorationSteedRitualTicks(0);
        d.setRagingHoglinRitualTicks(0);
        d.setKurayamiRitualTicks(0);
        // The active slot falls to NONE, while the selection is set to DIVINE_WOLVES rather than
        // NONE.
        d.setActiveShikigami(ShikigamiType.NONE.getIndex());
        d.setSelectedShikigami(ShikigamiType.DIVINE_WOLVES.getIndex());
    }

    /**
     * Display label for an ID, with "Unknown" for anything outside 0–15. TEN_MOBS is labelled "Ten
     * Mobs", though its capability flag is read through hasTenShadows.
     */
    public static String getName(int id) {
        return switch (id) {
            case TEN_MOBS            -> "Ten Mobs";
            case CURSED_SPEECH       -> "Cursed Speech";
            case EXTINGUISHMENT      -> "Extinguishment";
            case SUGAR_MANIPULATION  -> "Sugar Manipulation";
            case PAINKILLERS         -> "Painkillers";
            case BOOGIE_WOOGIE       -> "Boogie Woogie";
            case PROJECTION_SORCERY  -> "Projection Sorcery";
            case EXPLOSIVE_FLESH     -> "Explosive Flesh";
            case INFINITY            -> "Infinity";
            case SIX_EYES            -> "Six Eyes";
            case STAR_RAGE           -> "Star Rage";
            case MYTHICAL_BEAST_AMBER -> "Mythical Beast Amber";
            case SOUL_DISMANTLE      -> "Soul Dismantle";
            case PARALYSING_GAZE     -> "Paralysing Gaze";
            case MISSILE_FISTS       -> "Missile Fists";
            case BLACK_SPARKS_CHOSEN -> "Black Sparks Chosen";
            default                  -> "Unknown";
        };
    }
}
