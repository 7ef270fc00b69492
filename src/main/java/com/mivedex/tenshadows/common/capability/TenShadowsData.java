/*
 * Holds the Ten Shadows state as plain mutable fields behind ITenShadowsData: unlock flags, a
 * cursed speech target, next-use tick stamps, shikigami indexes, a rabbit escape hold and ritual
 * counters. Every accessor reads or writes its own field directly, with no validation, clamping or
 * change notification, so callers own all range and timing rules. Defaults come from the field
 * initialisers: false, null and 0, except the two shikigami indexes, which are taken from
 * ShikigamiType. copyFrom is the only method that touches more than one field; it replaces the
 * whole state with another instance's.
 */
package com.mivedex.tenshadows.common.capability;

import com.mivedex.tenshadows.common.util.ShikigamiType;

import java.util.UUID;

public class TenShadowsData implements ITenShadowsData {

    /**
     * Unlock flags, one per ability, each false until its setter is called. No field depends on
     * another, so wolfTotality can be true while tenShadows is false.
     */
    private boolean tenShadows;
    private boolean wolfTotality;
    private boolean electricPhantom;
    private boolean toad;
    private boolean restorationSteed;
    private boolean ragingHoglin;
    private boolean kurayami;
    private boolean cursedSpeech;
    private boolean extinguishment;
    private boolean sugarManipulation;
    private boolean painkillers;
    private boolean boogieWoogie;
    private boolean projectionSorcery;
    private boolean explosiveFlesh;
    private boolean infinity;
    private boolean sixEyes;
    private boolean starRage;
    private boolean mythicalBeastAmber;
    private boolean soulDismantle;
    private boolean paralysingGaze;
    private boolean missileFists;
    private boolean blackSparksChosen;

    /**
     * Null until a target is set, and getCursedSpeechTarget then returns null, so readers must
     * handle a missing target.
     */
    private UUID cursedSpeechTarget;

    /**
     * Tick stamps that all start at 0. Nothing in this class advances, compares or clears them; a
     * value stays exactly as stored until its setter is called again.
     */
    private long nextWolfSummonTick;
    private long nextRabbitEscapeTick;
    private long nextElectricPhantomTick;
    private long nextElectricPursuitTick;
    private long nextToadPullTick;
    private long nextToadSlamTick;
    private long nextHoglinChargeTick;
    private long nextJacobsLadderTick;
    private long nextUndyingTick;
    private long nextSugarCakeTick;
    private long nextSugarSpikeTick;

    /**
     * A fresh instance starts with the divine wolves selected. The value is stored as the enum's
     * int index, and setSelectedShikigami keeps any int it is given, including one outside
     * ShikigamiType's range.
     */
    private int selectedShikigami = ShikigamiType.DIVINE_WOLVES.getIndex();
    /**
     * Starts at NONE's index, so a fresh instance has a shikigami selected but none active.
     * Selection and activation are independent fields.
     */
    private int activeShikigami = ShikigamiType.NONE.getIndex();

    /**
     * The flag and its counter are separate fields. Setting the flag to false does not zero
     * rabbitEscapeHoldTicks, so any reset must be done by the caller.
     */
    private boolean rabbitEscapeHolding;
    private int rabbitEscapeHoldTicks;

    /**
     * One progress counter per ritual, each starting at 0. Because each has its own field, several
     * rituals can hold progress at the same time.
     */
    private int electricPhantomRitualTicks;
    private int toadRitualTicks;
    private int restorationSteedRitualTicks;
    private int ragingHoglinRitualTicks;
    private int kurayamiRitualTicks;

    @Override
    public boolean hasTenShadows() {
        return tenShadows;
    }

    @Override
    public void setHasTenShadows(boolean value) {
        // Setting this to false clears only this flag; the ability flags, stamps and counters keep
        // their values.
        this.tenShadows = value;
    }

    @Override
    public boolean hasWolfTotality() {
        return wolfTotality;
    }

    @Override
    public void setWolfTotality(boolean value) {
        this.wolfTotality = value;
    }

    @Override
    public boolean hasElectricPhantom() {
        return electricPhantom;
    }

    @Override
    public void setElectricPhantom(boolean value) {
        this.electricPhantom = value;
    }

    @Override
    public boolean hasToad() {
        return toad;
    }

    @Override
    public void setToad(boolean value) {
        this.toad = value;
    }

    @Override
    public boolean hasRestorationSteed() {
        return restorationSteed;
    }

    @Override
    public void setRestorationSteed(boolean value) {
        this.restorationSteed = value;
    }

    @Override
    public boolean hasRagingHoglin() {
        return ragingHoglin;
    }

    @Override
    public void setRagingHoglin(boolean value) {
        this.ragingHoglin = value;
    }

    @Override
    public boolean hasKurayami() {
        return kurayami;
    }

    @Override
    public void setKurayami(boolean value) {
        this.kurayami = value;
    }

    @Override
    public boolean hasCursedSpeech() {
        return cursedSpeech;
    }

    @Override
    public void setCursedSpeech(boolean value) {
        this.cursedSpeech = value;
    }

    @Override
    public boolean hasExtinguishment() {
        return extinguishment;
    }

    @Override
    public void setExtinguishment(boolean value) {
        this.extinguishment = value;
    }

    @Override
    public boolean hasSugarManipulation() {
        return sugarManipulation;
    }

    @Override
    public void setSugarManipulation(boolean value) {
        this.sugarManipulation = value;
    }

    @Override
    public boolean hasPainkillers() {
        return painkillers;
    }

    @Override
    public void setPainkillers(boolean value) {
        this.painkillers = value;
    }

    @Override
    public boolean hasBoogieWoogie() {
        return boogieWoogie;
    }

    @Override
    public void setBoogieWoogie(boolean value) {
        this.boogieWoogie = value;
    }

    @Override
    public boolean hasProjectionSorcery() {
        return projectionSorcery;
    }

    @Override
    public void setProjectionSorcery(boolean value) {
        this.projectionSorcery = value;
    }

    @Override
    public boolean hasExplosiveFlesh() {
        return explosiveFlesh;
    }

    @Override
    public void setExplosiveFlesh(boolean value) {
        this.explosiveFlesh = value;
    }

    @Override
    public boolean hasInfinity() {
        return infinity;
    }

    @Override
    public void setInfinity(boolean value) {
        this.infinity = value;
    }

    @Override
    public boolean hasSixEyes() {
        return sixEyes;
    }

    @Override
    public void setSixEyes(boolean value) {
        this.sixEyes = value;
    }

    @Override
    public boolean hasStarRage() {
        return starRage;
    }

    @Override
    public void setStarRage(boolean value) {
        this.starRage = value;
    }

    @Override
    public boolean hasMythicalBeastAmber() {
        return mythicalBeastAmber;
    }

    @Override
    public void setMythicalBeastAmber(boolean value) {
        this.mythicalBeastAmber = value;
    }

    @Override
    public boolean hasSoulDismantle() {
        return soulDismantle;
    }

    @Override
    public void setSoulDismantle(boolean value) {
        this.soulDismantle = value;
    }

    @Override
    public boolean hasParalysingGaze() {
        return paralysingGaze;
    }

    @Override
    public void setParalysingGaze(boolean value) {
        this.paralysingGaze = value;
    }

    @Override
    public boolean hasMissileFists() {
        return missileFists;
    }

    @Override
    public void setMissileFists(boolean value) {
        this.missileFists = value;
    }

    @Override
    public boolean hasBlackSparksChosen() {
        return blackSparksChosen;
    }

    @Override
    public void setBlackSparksChosen(boolean value) {
        this.blackSparksChosen = value;
    }

    @Override
    public UUID getCursedSpeechTarget() {
        return cursedSpeechTarget;
    }

    @Override
    public void setCursedSpeechTarget(UUID value) {
        // Null is accepted and clears the target.
        this.cursedSpeechTarget = value;
    }

    @Override
    public long getNextWolfSummonTick() {
        return nextWolfSummonTick;
    }

    @Override
    public void setNextWolfSummonTick(long value) {
        this.nextWolfSummonTick = value;
    }

    @Override
    public long getNextRabbitEscapeTick() {
        return nextRabbitEscapeTick;
    }

    @Override
    public void setNextRabbitEscapeTick(long value) {
        this.nextRabbitEscapeTick = value;
    }

    @Override
    public long getNextElectricPhantomTick() {
        return nextElectricPhantomTick;
    }

    @Override
    public void setNextElectricPhantomTick(long value) {
        this.nextElectricPhantomTick = value;
    }

    @Override
    public long getNextElectricPursuitTick() {
        return nextElectricPursuitTick;
    }

    @Override
    public void setNextElectricPursuitTick(long value) {
        this.nextElectricPursuitTick = value;
    }

    @Override
    public long getNextToadPullTick() {
        return nextToadPullTick;
    }

    @Override
    public void setNextToadPullTick(long value) {
        this.nextToadPullTick = value;
    }

    @Override
    public long getNextToadSlamTick() {
        return nextToadSlamTick;
    }

    @Override
    public void setNextToadSlamTick(long value) {
        this.nextToadSlamTick = value;
    }

    @Override
    public long getNextHoglinChargeTick() {
        return nextHoglinChargeTick;
    }

    @Override
    public void setNextHoglinChargeTick(long value) {
        this.nextHoglinChargeTick = value;
    }

    @Override
    public long getNextJacobsLadderTick() {
        return nextJacobsLadderTick;
    }

    @Override
    public void setNextJacobsLadderTick(long value) {
        this.nextJacobsLadderTick = value;
    }

    @Override
    public long getNextUndyingTick() {
        return nextUndyingTick;
    }

    @Override
    public void setNextUndyingTick(long value) {
        this.nextUndyingTick = value;
    }

    @Override
    public long getNextSugarCakeTick() {
        return nextSugarCakeTick;
    }

    @Override
    public void setNextSugarCakeTick(long value) {
        this.nextSugarCakeTick = value;
    }

    @Override
    public long getNextSugarSpikeTick() {
        return nextSugarSpikeTick;
    }

    @Override
    public void setNextSugarSpikeTick(long value) {
        this.nextSugarSpikeTick = value;
    }

    @Override
    public int getSelectedShikigami() {
        return selectedShikigami;
    }

    @Override
    public void setSelectedShikigami(int value) {
        // The value is stored as given, with no check against ShikigamiType.
        this.selectedShikigami = value;
    }

    @Override
    public int getActiveShikigami() {
        return activeShikigami;
    }

    @Override
    public void setActiveShikigami(int value) {
        // Independent of selectedShikigami, so the active index may differ from the selected one.
        this.activeShikigami = value;
    }

    @Override
    public boolean isRabbitEscapeHolding() {
        return rabbitEscapeHolding;
    }

    @Override
    public void setRabbitEscapeHolding(boolean value) {
        this.rabbitEscapeHolding = value;
    }

    @Override
    public int getRabbitEscapeHoldTicks() {
        return rabbitEscapeHoldTicks;
    }

    @Override
    public void setRabbitEscapeHoldTicks(int value) {
        // Any int is stored, including negatives, and the value is not tied to
        // rabbitEscapeHolding.
        this.rabbitEscapeHoldTicks = value;
    }

    @Override
    public int getElectricPhantomRitualTicks() {
        return electricPhantomRitualTicks;
    }

    @Override
    public void setElectricPhantomRitualTicks(int value) {
        // Stored unchecked, like the other ritual counters below.
        this.electricPhantomRitualTicks = value;
    }

    @Override
    public int getToadRitualTicks() {
        return toadRitualTicks;
    }

    @Override
    public void setToadRitualTicks(int value) {
        this.toadRitualTicks = value;
    }

    @Override
    public int getRestorationSteedRitualTicks() {
        return restorationSteedRitualTicks;
    }

    @Override
    public void setRestorationSteedRitualTicks(int value) {
        this.restorationSteedRitualTicks = value;
    }

    @Override
    public int getRagingHoglinRitualTicks() {
        return ragingHoglinRitualTicks;
    }

    @Override
    public void setRagingHoglinRitualTicks(int value) {
        this.ragingHoglinRitualTicks = value;
    }

    @Override
    public int getKurayamiRitualTicks() {
        return kurayamiRitualTicks;
    }

    @Override
    public void setKurayamiRitualTicks(int value) {
        this.kurayamiRitualTicks = value;
    }

    /**
     * Copies all 43 fields one by one. A field added to this class must also be added here, or it
     * will silently reset to its default on the copy. The UUID reference itself is shared rather
     * than duplicated; UUID is immutable, so this is harmless. The copy includes cooldowns, active
     * shikigami and in-progress ritual ticks, not just unlocked abilities.
     */
    @Override
    public void copyFrom(ITenShadowsData other) {
        // Each value is read through other's interface getters, not its fields, so other can be
        // any ITenShadowsData implementation. If other is null, this first call throws before any
        // field changes. When other is this, every field is simply reassigned to itself.
        this.tenShadows = other.hasTenShadows();
        this.wolfTotality = other.hasWolfTotality();
        this.electricPhantom = other.hasElectricPhantom();
        this.toad = other.hasToad();
        this.restorationSteed = other.hasRestorationSteed();
        this.ragingHoglin = other.hasRagingHoglin();
        this.kurayami = other.hasKurayami();
        this.cursedSpeech = other.hasCursedSpeech();
        this.extinguishment = other.hasExtinguishment();
        this.sugarManipulation = other.hasSugarManipulation();
        this.painkillers = other.hasPainkillers();
        this.boogieWoogie = other.hasBoogieWoogie();
        this.projectionSorcery = other.hasProjectionSorcery();
        this.explosiveFlesh = other.hasExplosiveFlesh();
        this.infinity = other.hasInfinity();
        this.sixEyes = other.hasSixEyes();
        this.starRage = other.hasStarRage();
        this.mythicalBeastAmber = other.hasMythicalBeastAmber();
        this.soulDismantle = other.hasSoulDismantle();
        this.paralysingGaze = other.hasParalysingGaze();
        this.missileFists = other.hasMissileFists();
        this.blackSparksChosen = other.hasBlackSparksChosen();
        // Only the reference is copied, so a null target on other also becomes null here.
        this.cursedSpeechTarget = other.getCursedSpeechTarget();
        // The stamps are copied verbatim with no offset, so after the copy both instances hold the
        // same numbers.
        this.nextWolfSummonTick = other.getNextWolfSummonTick();
        this.nextRabbitEscapeTick = other.getNextRabbitEscapeTick();
        this.nextElectricPhantomTick = other.getNextElectricPhantomTick();
        this.nextElectricPursuitTick = other.getNextElectricPursuitTick();
        this.nextToadPullTick = other.getNextToadPullTick();
        this.nextToadSlamTick = other.getNextToadSlamTick();
        this.nextHoglinChargeTick = other.getNextHoglinChargeTick();
        this.nextJacobsLadderTick = other.getNextJacobsLadderTick();
        this.nextUndyingTick = other.getNextUndyingTick();
        this.nextSugarCakeTick = other.getNextSugarCakeTick();
        this.nextSugarSpikeTick = other.getNextSugarSpikeTick();
        // The indexes are copied as stored, so an out-of-range value on other carries over
        // unchanged.
        this.selectedShikigami = other.getSelectedShikigami();
        this.activeShikigami = other.getActiveShikigami();
        // The hold flag and its tick count are copied together, so a hold in progress continues on
        // the receiver at the same count; for example, 15 held ticks stay 15.
        this.rabbitEscapeHolding = other.isRabbitEscapeHolding();
        this.rabbitEscapeHoldTicks = other.getRabbitEscapeHoldTicks();
        // Ritual progress carries over as well, so a partly completed ritual is not restarted by
        // the copy.
        this.electricPhantomRitualTicks = other.getElectricPhantomRitualTicks();
        this.toadRitualTicks = other.getToadRitualTicks();
        this.restorationSteedRitualTicks = other.getRestorationSteedRitualTicks();
        this.ragingHoglinRitualTicks = other.getRagingHoglinRitualTicks();
        // This is the last field copied. A field added to the class needs its own line in this
        // method, and the field count in the comment above must be changed to match.
        this.kurayamiRitualTicks = other.getKurayamiRitualTicks();
    }
}
