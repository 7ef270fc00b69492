/*
 * Carries a server-to-client snapshot of one player's ability state: 21 ownership flags, two
 * progress counters, one active flag, the selected and active shikigami indices, eleven cooldown
 * counters and two soul values. `encode` and `decode` must write and read the same fields in the
 * same order, since nothing in the stream marks field boundaries. `handle` hands every value,
 * unchanged and in that order, to `ClientTenShadowsState.apply` on the client's work queue. Adding
 * or moving a field means changing the field list, the constructor, `encode`, `decode` and the
 * `apply` call together.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.client.ClientTenShadowsState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class SyncTenShadowsDataS2CPacket {
    /**
     * Boolean ownership flags from here to `hasBlackSparksChosen`, 21 in all; each goes on the
     * wire as one byte, in declaration order.
     */
    private final boolean hasTenShadows;
    private final boolean hasWolfTotality;
    private final boolean hasElectricPhantom;
    private final boolean hasToad;
    private final boolean hasRestorationSteed;
    private final boolean hasRagingHoglin;
    private final boolean hasKurayami;
    private final boolean hasExtinguishment;
    private final boolean hasSugarManipulation;
    private final boolean hasPainkillers;
    private final boolean hasBoogieWoogie;
    private final boolean hasProjectionSorcery;
    private final boolean hasExplosiveFlesh;
    private final boolean hasInfinity;
    private final boolean hasSixEyes;
    private final boolean hasStarRage;
    private final boolean hasMythicalBeastAmber;
    private final boolean hasSoulDismantle;
    private final boolean hasParalysingGaze;
    private final boolean hasMissileFists;
    private final boolean hasBlackSparksChosen;
    /**
     * Progress counters are sent as raw ints with no range check here; whatever the server put in
     * reaches the client state as is.
     */
    private final int projectionSpeedProgress;
    private final int starRageProgress;
    /**
     * Unlike the ownership flags above, this boolean is written after the two progress ints, so
     * its place in the byte stream is between ints rather than with the other flags.
     */
    private final boolean mythicalBeastAmberActive;
    /**
     * Both indices stay plain ints in this packet; nothing here resolves them to a
     * `ShikigamiType`, so an out-of-range value is passed through to the client state untouched.
     */
    private final int selectedShikigami;
    private final int activeShikigami;
    /**
     * Eleven cooldown counters follow, from wolf to sugar spike, each written as a full int. Names
     * end in "TicksRemaining", but this class only copies the numbers and never counts them down.
     */
    private final int wolfCooldownTicksRemaining;
    private final int rabbitCooldownTicksRemaining;
    private final int electricCooldownTicksRemaining;
    private final int electricPursuitCooldownTicksRemaining;
    private final int toadPullCooldownTicksRemaining;
    private final int toadSlamCooldownTicksRemaining;
    private final int hoglinChargeCooldownTicksRemaining;
    private final int jacobsLadderCooldownTicksRemaining;
    private final int undyingCooldownTicksRemaining;
    private final int sugarCakeCooldownTicksRemaining;
    private final int sugarSpikeCooldownTicksRemaining;
    /**
     * The current and maximum soul values are sent separately; no relation such as `soul <=
     * maxSoul` is enforced here.
     */
    private final float soul;
    private final float maxSoul;

    /**
     * Takes 39 positional arguments that must follow the field order exactly. The last seven
     * cooldown parameters drop "Cooldown" from their names but still fill the matching
     * `...CooldownTicksRemaining` fields. Because many neighbouring parameters share a type,
     * swapping two of them compiles without error and just shows the wrong values on the client.
     */
    public SyncTenShadowsDataS2CPacket(boolean hasTenShadows, boolean hasWolfTotality, boolean hasElectricPhantom, boolean hasToad, boolean hasRestorationSteed, boolean hasRagingHoglin, boolean hasKurayami, boolean hasExtinguishment, boolean hasSugarManipulation, boolean hasPainkillers, boolean hasBoogieWoogie, boolean hasProjectionSorcery, boolean hasExplosiveFlesh, boolean hasInfinity, boolean hasSixEyes, boolean hasStarRage, boolean hasMythicalBeastAmber, boolean hasSoulDismantle, boolean hasParalysingGaze, boolean hasMissileFists, boolean hasBlackSparksChosen, int projectionSpeedProgress, int starRageProgress, boolean mythicalBeastAmberActive, int selectedShikigami, int activeShikigami, int wolfCooldownTicksRemaining, int rabbitCooldownTicksRemaining, int electricCooldownTicksRemaining, int electricPursuitCooldownTicksRemaining, int toadPullTicksRemaining, int toadSlamTicksRemaining, int hoglinChargeTicksRemaining, int jacobsLadderTicksRemaining, int undyingTicksRemaining, int sugarCakeTicksRemaining, int sugarSpikeTicksRemaining, float soul, float maxSoul) {
        this.hasTenShadows = hasTenShadows;
        this.hasWolfTotality = hasWolfTotality;
        this.hasElectricPhantom = hasElectricPhantom;
        this.hasToad = hasToad;
        this.hasRestorationSteed = hasRestorationSteed;
        this.hasRagingHoglin = hasRagingHoglin;
        this.hasKurayami = hasKurayami;
        this.hasExtinguishment = hasExtinguishment;
        this.hasSugarManipulation = hasSugarManipulation;
        this.hasPainkillers = hasPainkillers;
        this.hasBoogieWoogie = hasBoogieWoogie;
        this.hasProjectionSorcery = hasProjectionSorcery;
        this.hasExplosiveFlesh = hasExplosiveFlesh;
        this.hasInfinity = hasInfinity;
        this.hasSixEyes = hasSixEyes;
        this.hasStarRage = hasStarRage;
        this.hasMythicalBeastAmber = hasMythicalBeastAmber;
        this.hasSoulDismantle = hasSoulDismantle;
        this.hasParalysingGaze = hasParalysingGaze;
        this.hasMissileFists = hasMissileFists;
        this.hasBlackSparksChosen = hasBlackSparksChosen;
        this.projectionSpeedProgress = projectionSpeedProgress;
        this.starRageProgress = starRageProgress;
        this.mythicalBeastAmberActive = mythicalBeastAmberActive;
        this.selectedShikigami = selectedShikigami;
        this.activeShikigami = activeShikigami;
        this.wolfCooldownTicksRemaining = wolfCooldownTicksRemaining;
        this.rabbitCooldownTicksRemaining = rabbitCooldownTicksRemaining;
        this.electricCooldownTicksRemaining = electricCooldownTicksRemaining;
        this.electricPursuitCooldownTicksRemaining = electricPursuitCooldownTicksRemaining;
        this.toadPullCooldownTicksRemaining = toadPullTicksRemaining;
        this.toadSlamCooldownTicksRemaining = toadSlamTicksRemaining;
        this.hoglinChargeCooldownTicksRemaining = hoglinChargeTicksRemaining;
        this.jacobsLadderCooldownTicksRemaining = jacobsLadderTicksRemaining;
        this.undyingCooldownTicksRemaining = undyingTicksRemaining;
        this.sugarCakeCooldownTicksRemaining = sugarCakeTicksRemaining;
        this.sugarSpikeCooldownTicksRemaining = sugarSpikeTicksRemaining;
        this.soul = soul;
        this.maxSoul = maxSoul;
    }

    /**
     * Fixed-width layout: 22 booleans at one byte each, 15 ints at four bytes each, and 2 floats
     * at four bytes each. That gives 22 + 60 + 8 = 90 bytes for every packet, whatever the values.
     */
    public static void encode(SyncTenShadowsDataS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.hasTenShadows);
        buffer.writeBoolean(packet.hasWolfTotality);
        buffer.writeBoolean(packet.hasElectricPhantom);
        buffer.writeBoolean(packet.hasToad);
        buffer.writeBoolean(packet.hasRestorationSteed);
        buffer.writeBoolean(packet.hasRagingHoglin);
        buffer.writeBoolean(packet.hasKurayami);
        buffer.writeBoolean(packet.hasExtinguishment);
        buffer.writeBoolean(packet.hasSugarManipulation);
        buffer.writeBoolean(packet.hasPainkillers);
        buffer.writeBoolean(packet.hasBoogieWoogie);
        buffer.writeBoolean(packet.hasProjectionSorcery);
        buffer.writeBoolean(packet.hasExplosiveFlesh);
        buffer.writeBoolean(packet.hasInfinity);
        buffer.writeBoolean(packet.hasSixEyes);
        buffer.writeBoolean(packet.hasStarRage);
        buffer.writeBoolean(packet.hasMythicalBeastAmber);
        buffer.writeBoolean(packet.hasSoulDismantle);
        buffer.writeBoolean(packet.hasParalysingGaze);
        buffer.writeBoolean(packet.hasMissileFists);
        buffer.writeBoolean(packet.hasBlackSparksChosen);
        buffer.writeInt(packet.projectionSpeedProgress);
        buffer.writeInt(packet.starRageProgress);
        // Written between `starRageProgress` and `selectedShikigami`; `decode` reads it at the
        // same place, and moving it in only one method would shift every later field.
        buffer.writeBoolean(packet.mythicalBeastAmberActive);
        // `writeInt` uses a fixed four bytes rather than a variable-length int, so negative or
        // large indices cost no extra space and read back exactly.
        buffer.writeInt(packet.selectedShikigami);
        buffer.writeInt(packet.activeShikigami);
        buffer.writeInt(packet.wolfCooldownTicksRemaining);
        buffer.writeInt(packet.rabbitCooldownTicksRemaining);
        buffer.writeInt(packet.electricCooldownTicksRemaining);
        buffer.writeInt(packet.electricPursuitCooldownTicksRemaining);
        buffer.writeInt(packet.toadPullCooldownTicksRemaining);
        buffer.writeInt(packet.toadSlamCooldownTicksRemaining);
        buffer.writeInt(packet.hoglinChargeCooldownTicksRemaining);
        buffer.writeInt(packet.jacobsLadderCooldownTicksRemaining);
        buffer.writeInt(packet.undyingCooldownTicksRemaining);
        buffer.writeInt(packet.sugarCakeCooldownTicksRemaining);
        buffer.writeInt(packet.sugarSpikeCooldownTicksRemaining);
        // The floats come last, so a mismatch anywhere earlier would make them read from the wrong
        // bytes.
        buffer.writeFloat(packet.soul);
        buffer.writeFloat(packet.maxSoul);
    }

    /**
     * Reads fields in exactly the order `encode` wrote them, into locals first so the constructor
     * call below can receive them positionally. Reading one boolean too few, for example, would
     * misalign every later int by one byte.
     */
    public static SyncTenShadowsDataS2CPacket decode(FriendlyByteBuf buffer) {
        boolean hasTenShadows = buffer.readBoolean();
        boolean hasWolfTotality = buffer.readBoolean();
        boolean hasElectricPhantom = buffer.readBoolean();
        boolean hasToad = buffer.readBoolean();
        boolean hasRestorationSteed = buffer.readBoolean();
        boolean hasRagingHoglin = buffer.readBoolean();
        boolean hasKurayami = buffer.readBoolean();
        boolean hasExtinguishment = buffer.readBoolean();
        boolean hasSugarManipulation = buffer.readBoolean();
        boolean hasPainkillers = buffer.readBoolean();
        boolean hasBoogieWoogie = buffer.readBoolean();
        boolean hasProjectionSorcery = buffer.readBoolean();
        boolean hasExplosiveFlesh = buffer.readBoolean();
        boolean hasInfinity = buffer.readBoolean();
        boolean hasSixEyes = buffer.readBoolean();
        boolean hasStarRage = buffer.readBoolean();
        boolean hasMythicalBeastAmber = buffer.readBoolean();
        boolean hasSoulDismantle = buffer.readBoolean();
        boolean hasParalysingGaze = buffer.readBoolean();
        boolean hasMissileFists = buffer.readBoolean();
        boolean hasBlackSparksChosen = buffer.readBoolean();
        int projectionSpeedProgress = buffer.readInt();
        int starRageProgress = buffer.readInt();
        boolean mythicalBeastAmberActive = buffer.readBoolean();
        int selectedShikigami = buffer.readInt();
        int activeShikigami = buffer.readInt();
        int wolfCooldownTicksRemaining = buffer.readInt();
        int rabbitCooldownTicksRemaining = buffer.readInt();
        int electricCooldownTicksRemaining = buffer.readInt();
        int electricPursuitTicksRemaining = buffer.readInt();
        int toadPullTicksRemaining = buffer.readInt();
        int toadSlamTicksRemaining = buffer.readInt();
        int hoglinChargeTicksRemaining = buffer.readInt();
        int jacobsLadderTicksRemaining = buffer.readInt();
        int undyingTicksRemaining = buffer.readInt();
        int sugarCakeTicksRemaining = buffer.readInt();
        int sugarSpikeTicksRemaining = buffer.readInt();
        float soul = buffer.readFloat();
        float maxSoul = buffer.readFloat();
        // The order of arguments here has to match the constructor parameter order. The local
        // names for the later cooldowns differ from the field names, but they are passed in the
        // same slots.
        return new SyncTenShadowsDataS2CPacket(hasTenShadows, hasWolfTotality, hasElectricPhantom, hasToad, hasRestorationSteed, hasRagingHoglin, hasKurayami, hasExtinguishment, hasSugarManipulation, hasPainkillers, hasBoogieWoogie, hasProjectionSorcery, hasExplosiveFlesh, hasInfinity, hasSixEyes, hasStarRage, hasMythicalBeastAmber, hasSoulDismantle, hasParalysingGaze, hasMissileFists, hasBlackSparksChosen, projectionSpeedProgress, starRageProgress, mythicalBeastAmberActive, selectedShikigami, activeShikigami, wolfCooldownTicksRemaining, rabbitCooldownTicksRemaining, electricCooldownTicksRemaining, electricPursuitTicksRemaining, toadPullTicksRemaining, toadSlamTicksRemaining, hoglinChargeTicksRemaining, jacobsLadderTicksRemaining, undyingTicksRemaining, sugarCakeTicksRemaining, sugarSpikeTicksRemaining, soul, maxSoul);
    }

    /**
     * `enqueueWork` runs the state update later on the client's main thread rather than on the
     * network thread that decoded the packet. `setPacketHandled(true)` is called right after
     * queuing, not once the update has run.
     */
    public static void handle(SyncTenShadowsDataS2CPacket packet, CustomPayloadEvent.Context context) {
        // Passes all 39 values straight to `ClientTenShadowsState.apply` in field order; that
        // method's parameter list has to follow the same sequence, or values land in the wrong
        // client fields.
        context.enqueueWork(() -> ClientTenShadowsState.apply(packet.hasTenShadows, packet.hasWolfTotality, packet.hasElectricPhantom, packet.hasToad, packet.hasRestorationSteed, packet.hasRagingHoglin, packet.hasKurayami, packet.hasExtinguishment, packet.hasSugarManipulation, packet.hasPainkillers, packet.hasBoogieWoogie, packet.hasProjectionSorcery, packet.hasExplosiveFlesh, packet.hasInfinity, packet.hasSixEyes, packet.hasStarRage, packet.hasMythicalBeastAmber, packet.hasSoulDismantle, packet.hasParalysingGaze, packet.hasMissileFists, packet.hasBlackSparksChosen, packet.projectionSpeedProgress, packet.starRageProgress, packet.mythicalBeastAmberActive, packet.selectedShikigami, packet.activeShikigami, packet.wolfCooldownTicksRemaining, packet.rabbitCooldownTicksRemaining, packet.electricCooldownTicksRemaining, packet.electricPursuitCooldownTicksRemaining, packet.toadPullCooldownTicksRemaining, packet.toadSlamCooldownTicksRemaining, packet.hoglinChargeCooldownTicksRemaining, packet.jacobsLadderCooldownTicksRemaining, packet.undyingCooldownTicksRemaining, packet.sugarCakeCooldownTicksRemaining, packet.sugarSpikeCooldownTicksRemaining, packet.soul, packet.maxSoul));
        context.setPacketHandled(true);
    }
}
