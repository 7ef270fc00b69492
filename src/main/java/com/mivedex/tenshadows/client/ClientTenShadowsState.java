/*
 * Client-side copy of the player's ability flags, progress values, selected and active shikigami,
 * soul values and ability cooldowns. apply replaces the whole snapshot at once, and static getters
 * read it. Cooldowns arrive as ticks remaining and are stored as absolute end times on the level's
 * game clock, so the getters count down by themselves between updates. tick clears everything
 * while no local player exists, which keeps one world's values from showing in the next. Every
 * field is static and unsynchronised.
 */
package com.mivedex.tenshadows.client;

import net.minecraft.client.Minecraft;

public class ClientTenShadowsState {
    /**
     * One flag per ability; each is written only by apply and cleared by tick.
     */
    private static boolean hasTenShadows;
    private static boolean hasWolfTotality;
    private static boolean hasElectricPhantom;
    private static boolean hasToad;
    private static boolean hasRestorationSteed;
    private static boolean hasRagingHoglin;
    private static boolean hasKurayami;
    private static boolean hasExtinguishment;
    private static boolean hasSugarManipulation;
    private static boolean hasPainkillers;
    private static boolean hasBoogieWoogie;
    private static boolean hasProjectionSorcery;
    private static boolean hasExplosiveFlesh;
    private static boolean hasInfinity;
    private static boolean hasSixEyes;
    private static boolean hasStarRage;
    private static boolean hasMythicalBeastAmber;
    private static boolean hasSoulDismantle;
    private static boolean hasParalysingGaze;
    private static boolean hasMissileFists;
    private static boolean hasBlackSparksChosen;
    /**
     * apply keeps this and projectionSpeedProgress within 0 to 100.
     */
    private static int starRageProgress;
    private static boolean mythicalBeastAmberActive;
    /**
     * When no player exists, tick resets this to 0 but activeShikigami to -1, so the two fields
     * have different idle values.
     */
    private static int selectedShikigami;
    private static int activeShikigami;
    private static int projectionSpeedProgress;
    /**
     * Absolute level game time at which this cooldown ends, not a duration; 0 means unset, and
     * getRemaining reports 0 for it.
     */
    private static long wolfCooldownEndClientTick;
    private static long rabbitCooldownEndClientTick;
    private static long electricCooldownEndClientTick;
    private static long electricPursuitCooldownEndClientTick;
    private static long toadPullCooldownEndClientTick;
    private static long toadSlamCooldownEndClientTick;
    private static long hoglinChargeCooldownEndClientTick;
    private static long jacobsLadderCooldownEndClientTick;
    private static long undyingCooldownEndClientTick;
    private static long sugarCakeCooldownEndClientTick;
    private static long sugarSpikeCooldownEndClientTick;
    /**
     * apply clamps both to at least 0 but does not make soul stay at or below maxSoul.
     */
    private static float soul;
    private static float maxSoul;

    /**
     * Every argument is positional and many share the boolean type, so a caller that swaps two of
     * them still compiles and quietly mixes up abilities; keep the argument order in step with the
     * parameter list.
     */
    public static void apply(boolean hasTenShadows, boolean hasWolfTotality, boolean hasElectricPhantom, boolean hasToad, boolean hasRestorationSteed, boolean hasRagingHoglin, boolean hasKurayami, boolean hasExtinguishment, boolean hasSugarManipulation, boolean hasPainkillers, boolean hasBoogieWoogie, boolean hasProjectionSorcery, boolean hasExplosiveFlesh, boolean hasInfinity, boolean hasSixEyes, boolean hasStarRage, boolean hasMythicalBeastAmber, boolean hasSoulDismantle, boolean hasParalysingGaze, boolean hasMissileFists, boolean hasBlackSparksChosen, int projectionSpeedProgress, int starRageProgress, boolean mythicalBeastAmberActive, int selectedShikigami, int activeShikigami, int wolfCooldownTicksRemaining, int rabbitCooldownTicksRemaining, int electricCooldownTicksRemaining, int electricPursuitCooldownTicksRemaining, int toadPullCooldownTicksRemaining, int toadSlamCooldownTicksRemaining, int hoglinChargeCooldownTicksRemaining, int jacobsLadderCooldownTicksRemaining, int undyingCooldownTicksRemaining, int sugarCakeCooldownTicksRemaining, int sugarSpikeCooldownTicksRemaining, float soul, float maxSoul) {
        ClientTenShadowsState.hasTenShadows = hasTenShadows;
        ClientTenShadowsState.hasWolfTotality = hasWolfTotality;
        ClientTenShadowsState.hasElectricPhantom = hasElectricPhantom;
        ClientTenShadowsState.hasToad = hasToad;
        ClientTenShadowsState.hasRestorationSteed = hasRestorationSteed;
        ClientTenShadowsState.hasRagingHoglin = hasRagingHoglin;
        ClientTenShadowsState.hasKurayami = hasKurayami;
        ClientTenShadowsState.hasExtinguishment = hasExtinguishment;
        ClientTenShadowsState.hasSugarManipulation = hasSugarManipulation;
        ClientTenShadowsState.hasPainkillers = hasPainkillers;
        ClientTenShadowsState.hasBoogieWoogie = hasBoogieWoogie;
        ClientTenShadowsState.hasProjectionSorcery = hasProjectionSorcery;
        ClientTenShadowsState.hasExplosiveFlesh = hasExplosiveFlesh;
        ClientTenShadowsState.hasInfinity = hasInfinity;
        ClientTenShadowsState.hasSixEyes = hasSixEyes;
        ClientTenShadowsState.hasStarRage = hasStarRage;
        ClientTenShadowsState.hasMythicalBeastAmber = hasMythicalBeastAmber;
        ClientTenShadowsState.hasSoulDismantle = hasSoulDismantle;
        ClientTenShadowsState.hasParalysingGaze = hasParalysingGaze;
        ClientTenShadowsState.hasMissileFists = hasMissileFists;
        ClientTenShadowsState.hasBlackSparksChosen = hasBlackSparksChosen;
        // Out-of-range progress is clamped, so 150 becomes 100 and -5 becomes 0.
        ClientTenShadowsState.projectionSpeedProgress = Math.max(0, Math.min(100, projectionSpeedProgress));
        ClientTenShadowsState.starRageProgress = Math.max(0, Math.min(100, starRageProgress));
        ClientTenShadowsState.mythicalBeastAmberActive = mythicalBeastAmberActive;
        ClientTenShadowsState.selectedShikigami = selectedShikigami;
        ClientTenShadowsState.activeShikigami = activeShikigami;
        ClientTenShadowsState.soul = Math.max(0.0f, soul);
        ClientTenShadowsState.maxSoul = Math.max(0.0f, maxSoul);
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level there is no game clock, so the cooldown end ticks keep their earlier
        // values while the flags, progress and soul still update.
        if (minecraft.level != null) {
            // Example: at game time 1000 with 60 ticks remaining the end is stored as 1060, and at
            // time 1030 the getter returns 30. A negative remaining count is clamped to 0, which
            // makes the end equal to now, so the getter reads 0.
            long now = minecraft.level.getGameTime();
            ClientTenShadowsState.wolfCooldownEndClientTick = now + Math.max(0, wolfCooldownTicksRemaining);
            ClientTenShadowsState.rabbitCooldownEndClientTick = now + Math.max(0, rabbitCooldownTicksRemaining);
            ClientTenShadowsState.electricCooldownEndClientTick = now + Math.max(0, electricCooldownTicksRemaining);
            ClientTenShadowsState.electricPursuitCooldownEndClientTick = now + Math.max(0, electricPursuitCooldownTicksRemaining);
            ClientTenShadowsState.toadPullCooldownEndClientTick = now + Math.max(0, toadPullCooldownTicksRemaining);
            ClientTenShadowsState.toadSlamCooldownEndClientTick = now + Math.max(0, toadSlamCooldownTicksRemaining);
            ClientTenShadowsState.hoglinChargeCooldownEndClientTick = now + Math.max(0, hoglinChargeCooldownTicksRemaining);
            ClientTenShadowsState.jacobsLadderCooldownEndClientTick = now + Math.max(0, jacobsLadderCooldownTicksRemaining);
            ClientTenShadowsState.undyingCooldownEndClientTick = now + Math.max(0, undyingCooldownTicksRemaining);
            ClientTenShadowsState.sugarCakeCooldownEndClientTick = now + Math.max(0, sugarCakeCooldownTicksRemaining);
            ClientTenShadowsState.sugarSpikeCooldownEndClientTick = now + Math.max(0, sugarSpikeCooldownTicksRemaining);
        }
    }

    /**
     * Acts only while Minecraft has no local player, such as on the title screen after leaving a
     * world. The reset values match the static field defaults, except activeShikigami, which
     * becomes -1.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            hasTenShadows = false;
            hasWolfTotality = false;
            hasElectricPhantom = false;
            hasToad = false;
            hasRestorationSteed = false;
            hasRagingHoglin = false;
            hasKurayami = false;
            hasExtinguishment = false;
            hasSugarManipulation = false;
            hasPainkillers = false;
            hasBoogieWoogie = false;
            hasProjectionSorcery = false;
            hasExplosiveFlesh = false;
            hasInfinity = false;
            hasSixEyes = false;
            hasStarRage = false;
            hasMythicalBeastAmber = false;
            hasSoulDismantle = false;
            hasParalysingGaze = false;
            hasMissileFists = false;
            hasBlackSparksChosen = false;
            starRageProgress = 0;
            mythicalBeastAmberActive = false;
            selectedShikigami = 0;
            activeShikigami = -1;
            projectionSpeedProgress = 0;
            wolfCooldownEndClientTick = 0L;
            rabbitCooldownEndClientTick = 0L;
            electricCooldownEndClientTick = 0L;
            electricPursuitCooldownEndClientTick = 0L;
            toadPullCooldownEndClientTick = 0L;
            toadSlamCooldownEndClientTick = 0L;
            hoglinChargeCooldownEndClientTick = 0L;
            jacobsLadderCooldownEndClientTick = 0L;
            undyingCooldownEndClientTick = 0L;
            sugarCakeCooldownEndClientTick = 0L;
            sugarSpikeCooldownEndClientTick = 0L;
            soul = 0.0f;
            maxSoul = 0.0f;
        }
    }

    /**
     * Plain getters over the last snapshot; they return false until the first apply and again
     * after tick clears the state.
     */
    public static boolean hasTenShadows() {
        return hasTenShadows;
    }

    public static boolean hasWolfTotality() {
        return hasWolfTotality;
    }

    public static boolean hasElectricPhantom() {
        return hasElectricPhantom;
    }

    public static boolean hasToad() {
        return hasToad;
    }

    public static boolean hasRestorationSteed() {
        return hasRestorationSteed;
    }

    public static boolean hasRagingHoglin() {
        return hasRagingHoglin;
    }

    public static boolean hasKurayami() {
        return hasKurayami;
    }

    public static boolean hasExtinguishment() {
        return hasExtinguishment;
    }

    public static boolean hasSugarManipulation() {
        return hasSugarManipulation;
    }

    public static boolean hasPainkillers() {
        return hasPainkillers;
    }

    public static boolean hasBoogieWoogie() {
        return hasBoogieWoogie;
    }

    public static boolean hasProjectionSorcery() {
        return hasProjectionSorcery;
    }

    public static boolean hasExplosiveFlesh() {
        return hasExplosiveFlesh;
    }

    public static boolean hasInfinity() {
        return hasInfinity;
    }

    public static boolean hasSixEyes() {
        return hasSixEyes;
    }

    public static boolean hasStarRage() {
        return hasStarRage;
    }

    public static boolean hasMythicalBeastAmber() {
        return hasMythicalBeastAmber;
    }

    public static boolean hasSoulDismantle() {
        return hasSoulDismantle;
    }

    public static boolean hasParalysingGaze() {
        return hasParalysingGaze;
    }

    public static boolean hasMissileFists() {
        return hasMissileFists;
    }

    public static boolean hasBlackSparksChosen() {
        return hasBlackSparksChosen;
    }

    public static int getProjectionSpeedProgress() {
        return projectionSpeedProgress;
    }

    public static int getStarRageProgress() {
        return starRageProgress;
    }

    public static boolean isMythicalBeastAmberActive() {
        return mythicalBeastAmberActive;
    }

    public static int getSelectedShikigami() {
        return selectedShikigami;
    }

    public static int getActiveShikigami() {
        return activeShikigami;
    }

    /**
     * Each cooldown getter passes its stored end tick to getRemaining, so each value shrinks as
     * game time moves on without a new apply.
     */
    public static int getWolfCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(wolfCooldownEndClientTick);
    }

    public static int getRabbitCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(rabbitCooldownEndClientTick);
    }

    public static int getElectricCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(electricCooldownEndClientTick);
    }

    public static int getElectricPursuitCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(electricPursuitCooldownEndClientTick);
    }

    public static int getToadPullCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(toadPullCooldownEndClientTick);
    }

    public static int getToadSlamCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(toadSlamCooldownEndClientTick);
    }

    public static int getHoglinChargeCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(hoglinChargeCooldownEndClientTick);
    }

    public static int getJacobsLadderCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(jacobsLadderCooldownEndClientTick);
    }

    public static int getUndyingCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(undyingCooldownEndClientTick);
    }

    public static int getSugarCakeCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(sugarCakeCooldownEndClientTick);
    }

    public static int getSugarSpikeCooldownTicksRemaining() {
        return ClientTenShadowsState.getRemaining(sugarSpikeCooldownEndClientTick);
    }

    public static float getSoul() {
        return soul;
    }

    public static float getMaxSoul() {
        return maxSoul;
    }

    /**
     * Returns 0 when there is no level or the end tick is 0 or below, as after a reset. Otherwise
     * it returns the end tick minus the current game time, floored at 0, so an expired cooldown
     * reads 0 and never a negative number.
     */
    private static int getRemaining(long endTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || endTick <= 0L) {
            return 0;
        }
        // Example: end 1060 at game time 1070 gives -10, which the floor turns into 0.
        return (int) Math.max(0L, endTick - minecraft.level.getGameTime());
    }
}
