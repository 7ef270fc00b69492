/*
 * Declares the Ten Shadows state for each holder as paired getters and setters: ability flags, a
 * cursed speech target, next-use tick stamps, shikigami indexes, rabbit escape hold state and
 * ritual counters. copyFrom lets one instance take over another's complete state through these
 * accessors alone, so any implementation can be copied from any other.
 */
package com.mivedex.tenshadows.common.capability;

import java.util.UUID;

public interface ITenShadowsData {
    /**
     * Ability flags run from here to setBlackSparksChosen. The interface imposes no link between
     * them, so any combination of true and false can be stored.
     */
    boolean hasTenShadows();

    void setHasTenShadows(boolean value);

    boolean hasWolfTotality();

    void setWolfTotality(boolean value);

    boolean hasElectricPhantom();

    void setElectricPhantom(boolean value);

    boolean hasToad();

    void setToad(boolean value);

    boolean hasRestorationSteed();

    void setRestorationSteed(boolean value);

    boolean hasRagingHoglin();

    void setRagingHoglin(boolean value);

    boolean hasKurayami();

    void setKurayami(boolean value);

    boolean hasCursedSpeech();

    void setCursedSpeech(boolean value);

    boolean hasExtinguishment();

    void setExtinguishment(boolean value);

    boolean hasSugarManipulation();

    void setSugarManipulation(boolean value);

    boolean hasPainkillers();

    void setPainkillers(boolean value);

    boolean hasBoogieWoogie();

    void setBoogieWoogie(boolean value);

    boolean hasProjectionSorcery();

    void setProjectionSorcery(boolean value);

    boolean hasExplosiveFlesh();

    void setExplosiveFlesh(boolean value);

    boolean hasInfinity();

    void setInfinity(boolean value);

    boolean hasSixEyes();

    void setSixEyes(boolean value);

    boolean hasStarRage();

    void setStarRage(boolean value);

    boolean hasMythicalBeastAmber();

    void setMythicalBeastAmber(boolean value);

    boolean hasSoulDismantle();

    void setSoulDismantle(boolean value);

    boolean hasParalysingGaze();

    void setParalysingGaze(boolean value);

    boolean hasMissileFists();

    void setMissileFists(boolean value);

    boolean hasBlackSparksChosen();

    void setBlackSparksChosen(boolean value);

    /**
     * May return null, which is the value before any target has been set in TenShadowsData.
     */
    UUID getCursedSpeechTarget();

    void setCursedSpeechTarget(UUID value);

    /**
     * Long tick stamps that, going by their names, mark when each action can next be used. Callers
     * compute and compare them; the accessors only store them.
     */
    long getNextWolfSummonTick();

    void setNextWolfSummonTick(long value);

    long getNextRabbitEscapeTick();

    void setNextRabbitEscapeTick(long value);

    long getNextElectricPhantomTick();

    void setNextElectricPhantomTick(long value);

    long getNextElectricPursuitTick();

    void setNextElectricPursuitTick(long value);

    long getNextToadPullTick();

    void setNextToadPullTick(long value);

    long getNextToadSlamTick();

    void setNextToadSlamTick(long value);

    long getNextHoglinChargeTick();

    void setNextHoglinChargeTick(long value);

    long getNextJacobsLadderTick();

    void setNextJacobsLadderTick(long value);

    long getNextUndyingTick();

    void setNextUndyingTick(long value);

    long getNextSugarCakeTick();

    void setNextSugarCakeTick(long value);

    long getNextSugarSpikeTick();

    void setNextSugarSpikeTick(long value);

    /**
     * Both values are ShikigamiType indexes held as ints, and no range is enforced at this level.
     */
    int getSelectedShikigami();

    void setSelectedShikigami(int value);

    int getActiveShikigami();

    void setActiveShikigami(int value);

    boolean isRabbitEscapeHolding();

    void setRabbitEscapeHolding(boolean value);

    int getRabbitEscapeHoldTicks();

    void setRabbitEscapeHoldTicks(int value);

    /**
     * Progress counters, one per ritual. Whether they count up or down, and when they reset, is
     * left to callers.
     */
    int getElectricPhantomRitualTicks();

    void setElectricPhantomRitualTicks(int value);

    int getToadRitualTicks();

    void setToadRitualTicks(int value);

    int getRestorationSteedRitualTicks();

    void setRestorationSteedRitualTicks(int value);

    int getRagingHoglinRitualTicks();

    void setRagingHoglinRitualTicks(int value);

    int getKurayamiRitualTicks();

    void setKurayamiRitualTicks(int value);

    /**
     * Overwrites every property of this instance with the values from other. A property added to
     * the interface must also be copied here, or the receiver silently keeps its own old value for
     * it.
     */
    void copyFrom(ITenShadowsData other);
}
