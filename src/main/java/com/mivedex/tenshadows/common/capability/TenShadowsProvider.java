/*
 * Attaches one TenShadowsData instance to a holder and exposes it through the TEN_SHADOWS
 * capability. The same instance is written to and read from a CompoundTag. serializeNBT writes
 * each flag, cooldown tick, shikigami selection and ritual counter under fixed string keys, and
 * deserializeNBT reads the same keys back into that instance. The two methods must therefore keep
 * identical key names and types. CompoundTag getters return false or 0 for an absent key, so a tag
 * saved before a key existed loads that field at its default.
 */
package com.mivedex.tenshadows.common.capability;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TenShadowsProvider implements ICapabilitySerializable<CompoundTag> {
    /**
     * Capability handle resolved from the token type; getCapability matches against it by
     * reference.
     */
    public static final Capability<ITenShadowsData> TEN_SHADOWS =
        CapabilityManager.get(new CapabilityToken<ITenShadowsData>() {});

    /**
     * Owned by this provider alone. Both NBT methods use it directly, so saving and loading never
     * go through the LazyOptional.
     */
    private final TenShadowsData backend = new TenShadowsData();
    /**
     * Wraps the same backend, so every holder of the capability sees the object that gets saved.
     */
    private final LazyOptional<ITenShadowsData> optional = LazyOptional.of(() -> backend);

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The side is ignored, so any direction, or null, yields the data. Any other capability
        // yields an empty optional.
        return cap == TEN_SHADOWS ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        // Key strings are case-sensitive. A rename here without the same rename in deserializeNBT
        // makes that field load as its default.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("TenShadows", backend.hasTenShadows());
        tag.putBoolean("WolfTotality", backend.hasWolfTotality());
        tag.putBoolean("ElectricPhantom", backend.hasElectricPhantom());
        tag.putBoolean("Toad", backend.hasToad());
        tag.putBoolean("RestorationSteed", backend.hasRestorationSteed());
        tag.putBoolean("RagingHoglin", backend.hasRagingHoglin());
        tag.putBoolean("Kurayami", backend.hasKurayami());
        tag.putBoolean("CursedSpeech", backend.hasCursedSpeech());
        tag.putBoolean("Extinguishment", backend.hasExtinguishment());
        tag.putBoolean("SugarManipulation", backend.hasSugarManipulation());
        tag.putBoolean("Painkillers", backend.hasPainkillers());
        tag.putBoolean("BoogieWoogie", backend.hasBoogieWoogie());
        tag.putBoolean("ProjectionSorcery", backend.hasProjectionSorcery());
        tag.putBoolean("ExplosiveFlesh", backend.hasExplosiveFlesh());
        tag.putBoolean("Infinity", backend.hasInfinity());
        tag.putBoolean("SixEyes", backend.hasSixEyes());
        tag.putBoolean("StarRage", backend.hasStarRage());
        tag.putBoolean("MythicalBeastAmber", backend.hasMythicalBeastAmber());
        tag.putBoolean("SoulDismantle", backend.hasSoulDismantle());
        tag.putBoolean("ParalysingGaze", backend.hasParalysingGaze());
        tag.putBoolean("MissileFists", backend.hasMissileFists());
        tag.putBoolean("BlackSparksChosen", backend.hasBlackSparksChosen());
        // A null target is stored as an absent key. deserializeNBT tests for it with hasUUID and
        // restores null.
        if (backend.getCursedSpeechTarget() != null) {
            tag.putUUID("CursedSpeechTarget", backend.getCursedSpeechTarget());
        }
        // Cooldown values are stored as longs and read back with getLong, which gives 0 when the
        // key is missing.
        tag.putLong("NextWolfSummonTick", backend.getNextWolfSummonTick());
        tag.putLong("NextRabbitEscapeTick", backend.getNextRabbitEscapeTick());
        tag.putLong("NextElectricPhantomTick", backend.getNextElectricPhantomTick());
        tag.putLong("NextElectricPursuitTick", backend.getNextElectricPursuitTick());
        tag.putLong("NextToadPullTick", backend.getNextToadPullTick());
        tag.putLong("NextToadSlamTick", backend.getNextToadSlamTick());
        tag.putLong("NextHoglinChargeTick", backend.getNextHoglinChargeTick());
        tag.putLong("NextJacobsLadderTick", backend.getNextJacobsLadderTick());
        tag.putLong("NextUndyingTick", backend.getNextUndyingTick());
        tag.putLong("NextSugarCakeTick", backend.getNextSugarCakeTick());
        tag.putLong("NextSugarSpikeTick", backend.getNextSugarSpikeTick());
        // Selection and active shikigami are plain ints. deserializeNBT gives them separate
        // defaults when the keys are absent.
        tag.putInt("SelectedShikigami", backend.getSelectedShikigami());
        tag.putInt("ActiveShikigami", backend.getActiveShikigami());
        tag.putBoolean("RabbitEscapeHolding", backend.isRabbitEscapeHolding());
        tag.putInt("RabbitEscapeHoldTicks", backend.getRabbitEscapeHoldTicks());
        tag.putInt("ElectricPhantomRitualTicks", backend.getElectricPhantomRitualTicks());
        tag.putInt("ToadRitualTicks", backend.getToadRitualTicks());
        tag.putInt("RestorationSteedRitualTicks", backend.getRestorationSteedRitualTicks());
        tag.putInt("RagingHoglinRitualTicks", backend.getRagingHoglinRitualTicks());
        tag.putInt("KurayamiRitualTicks", backend.getKurayamiRitualTicks());
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        // getBoolean returns false for a missing key, so an ability absent from an older save
        // loads as not held.
        backend.setHasTenShadows(tag.getBoolean("TenShadows"));
        backend.setWolfTotality(tag.getBoolean("WolfTotality"));
        backend.setElectricPhantom(tag.getBoolean("ElectricPhantom"));
        backend.setToad(tag.getBoolean("Toad"));
        backend.setRestorationSteed(tag.getBoolean("RestorationSteed"));
        backend.setRagingHoglin(tag.getBoolean("RagingHoglin"));
        backend.setKurayami(tag.getBoolean("Kurayami"));
        backend.setCursedSpeech(tag.getBoolean("CursedSpeech"));
        backend.setExtinguishment(tag.getBoolean("Extinguishment"));
        backend.setSugarManipulation(tag.getBoolean("SugarManipulation"));
        backend.setPainkillers(tag.getBoolean("Painkillers"));
        backend.setBoogieWoogie(tag.getBoolean("BoogieWoogie"));
        backend.setProjectionSorcery(tag.getBoolean("ProjectionSorcery"));
        backend.setExplosiveFlesh(tag.getBoolean("ExplosiveFlesh"));
        backend.setInfinity(tag.getBoolean("Infinity"));
        backend.setSixEyes(tag.getBoolean("SixEyes"));
        backend.setStarRage(tag.getBoolean("StarRage"));
        backend.setMythicalBeastAmber(tag.getBoolean("MythicalBeastAmber"));
        backend.setSoulDismantle(tag.getBoolean("SoulDismantle"));
        backend.setParalysingGaze(tag.getBoolean("ParalysingGaze"));
        backend.setMissileFists(tag.getBoolean("MissileFists"));
        backend.setBlackSparksChosen(tag.getBoolean("BlackSparksChosen"));
        // Setting null when the key is absent clears any target left from earlier state instead of
        // keeping it.
        backend.setCursedSpeechTarget(tag.hasUUID("CursedSpeechTarget") ? tag.getUUID("CursedSpeechTarget") : null);
        backend.setNextWolfSummonTick(tag.getLong("NextWolfSummonTick"));
        backend.setNextRabbitEscapeTick(tag.getLong("NextRabbitEscapeTick"));
        backend.setNextElectricPhantomTick(tag.getLong("NextElectricPhantomTick"));
        backend.setNextElectricPursuitTick(tag.getLong("NextElectricPursuitTick"));
        backend.setNextToadPullTick(tag.getLong("NextToadPullTick"));
        backend.setNextToadSlamTick(tag.getLong("NextToadSlamTick"));
        backend.setNextHoglinChargeTick(tag.getLong("NextHoglinChargeTick"));
        backend.setNextJacobsLadderTick(tag.getLong("NextJacobsLadderTick"));
        backend.setNextUndyingTick(tag.getLong("NextUndyingTick"));
        backend.setNextSugarCakeTick(tag.getLong("NextSugarCakeTick"));
        backend.setNextSugarSpikeTick(tag.getLong("NextSugarSpikeTick"));
        // A missing SelectedShikigami loads as 0. A missing ActiveShikigami loads as -1, not
        // getInt's 0, so a tag without the key never produces the value 0.
        backend.setSelectedShikigami(tag.contains("SelectedShikigami") ? tag.getInt("SelectedShikigami") : 0);
        backend.setActiveShikigami(tag.contains("ActiveShikigami") ? tag.getInt("ActiveShikigami") : -1);
        // Hold state and ritual tick counters use the plain getters: false and 0 when missing.
        backend.setRabbitEscapeHolding(tag.getBoolean("RabbitEscapeHolding"));
        backend.setRabbitEscapeHoldTicks(tag.getInt("RabbitEscapeHoldTicks"));
        backend.setElectricPhantomRitualTicks(tag.getInt("ElectricPhantomRitualTicks"));
        backend.setToadRitualTicks(tag.getInt("ToadRitualTicks"));
        backend.setRestorationSteedRitualTicks(tag.getInt("RestorationSteedRitualTicks"));
        backend.setRagingHoglinRitualTicks(tag.getInt("RagingHoglinRitualTicks"));
        backend.setKurayamiRitualTicks(tag.getInt("KurayamiRitualTicks"));
    }
}
