/*
 * Dispatches numbered technique commands that the client sends to the server. Each constant is the
 * int written to the wire, so client and server must agree on these values. handle drops the
 * message when there is no sender or the player is frozen or locked. It then tests the command
 * against a chain of single-command branches, each calling one manager and returning. Finally it
 * resolves the phantom and toad commands in a switch, and only the dive command can be rerouted,
 * depending on which techniques the player's capability holds.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.util.BlackFlashManager;
import com.mivedex.tenshadows.common.util.BoogieWoogieManager;
import com.mivedex.tenshadows.common.util.ElectricPhantomManager;
import com.mivedex.tenshadows.common.util.ExplosiveFleshManager;
import com.mivedex.tenshadows.common.util.ExtinguishmentManager;
import com.mivedex.tenshadows.common.util.KurayamiManager;
import com.mivedex.tenshadows.common.util.MissileFistsManager;
import com.mivedex.tenshadows.common.util.MythicalBeastAmberManager;
import com.mivedex.tenshadows.common.util.PainkillersManager;
import com.mivedex.tenshadows.common.util.ParalysingGazeManager;
import com.mivedex.tenshadows.common.util.ProjectionSorceryManager;
import com.mivedex.tenshadows.common.util.SoulDismantleManager;
import com.mivedex.tenshadows.common.util.StarRageManager;
import com.mivedex.tenshadows.common.util.SugarManipulationManager;
import com.mivedex.tenshadows.common.util.ToadManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class PhantomCommandC2SPacket {
    /**
     * Wire values. Changing a number changes which branch a sending client's value reaches.
     */
    public static final int ELECTRIC_DIVE = 0;
    public static final int TOGGLE_CARRY = 1;
    public static final int TOAD_PULL = 2;
    public static final int TOAD_SWALLOW = 3;
    public static final int TOAD_SPIT = 4;
    public static final int TOAD_SLAM = 5;
    public static final int ELECTRIC_PURSUIT = 6;
    public static final int RAGING_HOGLIN_CHARGE = 7;
    public static final int JACOBS_LADDER = 8;
    public static final int SUGAR_CREATE_CAKE = 9;
    public static final int SWEET_BEAM = 10;
    public static final int PAINKILLERS_TARGET = 11;
    public static final int PAINKILLERS_SELF = 12;
    public static final int BOOGIE_WOOGIE_SWAP = 13;
    public static final int PROJECTION_HOLD_START = 14;
    public static final int PROJECTION_HOLD_END = 15;
    public static final int PROJECTION_TARGET = 16;
    public static final int EXPLOSIVE_FLESH_THROW = 17;
    public static final int PROJECTION_ACCELERATION = 18;
    public static final int PROJECTION_FRAME_PUNCH = 19;
    public static final int PROJECTION_TAUNT = 20;
    public static final int EXPLOSIVE_FLESH_SACRIFICIAL_BOOM = 21;
    public static final int STAR_RAGE_HOLD_START = 22;
    public static final int STAR_RAGE_HOLD_END = 23;
    public static final int STAR_RAGE_BLACK_HOLE = 24;
    public static final int MYTHICAL_BEAST_AMBER_ACTIVATE = 25;
    public static final int SOUL_DISMANTLE = 26;
    public static final int PARALYSING_GAZE_START = 27;
    public static final int PARALYSING_GAZE_END = 28;
    public static final int MISSILE_JAB = 29;
    public static final int MISSILE_HOOK = 30;
    public static final int MISSILE_BARRAGE = 31;
    public static final int MISSILE_UPPERCUT = 32;
    public static final int BLACK_SPARKS_CHOSEN_GUARANTEE = 33;

    /**
     * One of the constants above; decode does not check the range.
     */
    private final int command;

    /**
     * The message carries only this number and no target, position or strength, so every manager
     * call below receives just the player.
     */
    public PhantomCommandC2SPacket(int command) {
        this.command = command;
    }

    public static void encode(PhantomCommandC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.command);
    }

    public static PhantomCommandC2SPacket decode(FriendlyByteBuf buffer) {
        return new PhantomCommandC2SPacket(buffer.readInt());
    }

    /**
     * Runs on the server for the sending player. Every path calls at most one manager method.
     */
    public static void handle(PhantomCommandC2SPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }

        // A frozen or Kurayami-locked player's commands are discarded silently, including end
        // commands such as PROJECTION_HOLD_END, so no stop call reaches the managers while the
        // lock lasts.
        if (ProjectionSorceryManager.isFrozen(player)) {
            return;
        }

        if (KurayamiManager.isLocked(player) || ProjectionSorceryManager.isFrozen(player)) {
            return;
        }

        // Each branch matches exactly one command and returns, so the order of these checks does
        // not change which manager runs.
        if (packet.command == JACOBS_LADDER) {
            ExtinguishmentManager.commandJacobsLadder(player);
            return;
        }

        if (packet.command == SUGAR_CREATE_CAKE) {
            SugarManipulationManager.createCake(player);
            return;
        }

        if (packet.command == SWEET_BEAM) {
            SugarManipulationManager.sweetBeam(player);
            return;
        }

        if (packet.command == PAINKILLERS_TARGET) {
            PainkillersManager.cleanseLookTarget(player);
            return;
        }

        if (packet.command == PAINKILLERS_SELF) {
            PainkillersManager.cleanseSelf(player);
            return;
        }

        if (packet.command == BOOGIE_WOOGIE_SWAP) {
            BoogieWoogieManager.use(player);
            return;
        }

        // Hold commands arrive as separate start and end values, here and for Star Rage and
        // Paralysing Gaze. The manager keeps the hold state between the two messages.
        if (packet.command == PROJECTION_HOLD_START) {
            ProjectionSorceryManager.startHold(player);
            return;
        }
        if (packet.command == PROJECTION_HOLD_END) {
            ProjectionSorceryManager.stopHold(player);
            return;
        }
        if (packet.command == PROJECTION_TARGET) {
            ProjectionSorceryManager.useV(player);
            return;
        }

        // EXPLOSIVE_FLESH_THROW and EXPLOSIVE_FLESH_SACRIFICIAL_BOOM are numbered 17 and 21 but
        // are tested next to each other. The numbers decide the match, not the position of the
        // branch.
        if (packet.command == EXPLOSIVE_FLESH_THROW) {
            ExplosiveFleshManager.throwFlesh(player);
            return;
        }

        if (packet.command == EXPLOSIVE_FLESH_SACRIFICIAL_BOOM) {
            ExplosiveFleshManager.sacrificialBoom(player);
            return;
        }

        if (packet.command == PROJECTION_ACCELERATION) {
            ProjectionSorceryManager.acceleration(player);
            return;
        }

        if (packet.command == PROJECTION_FRAME_PUNCH) {
            ProjectionSorceryManager.framePunch(player);
            return;
        }

        if (packet.command == PROJECTION_TAUNT) {
            ProjectionSorceryManager.taunt(player);
            return;
        }

        if (packet.command == STAR_RAGE_HOLD_START) {
            StarRageManager.startHold(player);
            return;
        }
        if (packet.command == STAR_RAGE_HOLD_END) {
            StarRageManager.stopHold(player);
            return;
        }
        if (packet.command == STAR_RAGE_BLACK_HOLE) {
            StarRageManager.useV(player);
            return;
        }

        if (packet.command == MYTHICAL_BEAST_AMBER_ACTIVATE) {
            MythicalBeastAmberManager.activate(player);
            return;
        }

        if (packet.command == SOUL_DISMANTLE) {
            SoulDismantleManager.useV(player);
            return;
        }

        if (packet.command == PARALYSING_GAZE_START) {
            ParalysingGazeManager.startHold(player);
            return;
        }
        if (packet.command == PARALYSING_GAZE_END) {
            ParalysingGazeManager.stopHold(player);
            return;
        }

        if (packet.command == MISSILE_JAB) {
            MissileFistsManager.missileJab(player);
            return;
        }
        if (packet.command == MISSILE_HOOK) {
            MissileFistsManager.missileHook(player);
            return;
        }
        if (packet.command == MISSILE_BARRAGE) {
            MissileFistsManager.missileBarrage(player);
            return;
        }
        if (packet.command == MISSILE_UPPERCUT) {
            MissileFistsManager.missileUppercut(player);
            return;
        }

        if (packet.command == BLACK_SPARKS_CHOSEN_GUARANTEE) {
            BlackFlashManager.guaranteeNextBlackFlash(player);
            return;
        }

        // Players with Extinguishment but without Ten Shadows use the dive key for Jacob's Ladder
        if (packet.command == ELECTRIC_DIVE) {
            // A one-element array holds the flag because a lambda can only capture effectively
            // final locals. The flag stays false when the player has no capability, so such a
            // player falls through to the normal dive.
            boolean[] extinguishmentOnly = new boolean[] {false};
            player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
                extinguishmentOnly[0] = data.hasExtinguishment() && !data.hasTenShadows();
            });
            // Example: with hasExtinguishment true and hasTenShadows false, Jacob's Ladder runs
            // and the handler returns. With both true, the value 0 reaches the switch and calls
            // commandLookAttack.
            if (extinguishmentOnly[0]) {
                ExtinguishmentManager.commandJacobsLadder(player);
                return;
            }
        }

        // Only values that no earlier branch returned on reach this switch. Values it does not
        // list, such as -1 or 34, hit the empty default and are ignored with no reply.
        switch (packet.command) {
            case ELECTRIC_DIVE -> ElectricPhantomManager.commandLookAttack(player);
            case TOGGLE_CARRY -> ElectricPhantomManager.toggleCarry(player);
            case TOAD_PULL -> ToadManager.commandPull(player);
            case TOAD_SWALLOW -> ToadManager.commandSwallow(player);
            case TOAD_SPIT -> ToadManager.commandSpit(player);
            case TOAD_SLAM -> ToadManager.commandSlam(player);
            case ELECTRIC_PURSUIT -> ElectricPhantomManager.commandPursuit(player);
            default -> {
            }
        }
    }
}
