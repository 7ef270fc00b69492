/*
 * Handles a payload-free request from a client on the server, running the ability the sending
 * player currently has bound. The packet carries no fields, so `encode` writes nothing and
 * `decode` only builds a new empty instance. `handle` first drops the request if there is no
 * sender, if `KurayamiManager` reports the player locked, or if `ProjectionSorceryManager` reports
 * them frozen. It then reads the player's `TEN_SHADOWS` capability. Cursed speech, then sugar
 * manipulation, take priority for players without Ten Shadows; otherwise the selected shikigami
 * index picks which manager's action runs.
 */
package com.mivedex.tenshadows.common.network;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.util.CursedSpeechManager;
import com.mivedex.tenshadows.common.util.DogSummonManager;
import com.mivedex.tenshadows.common.util.ElectricPhantomManager;
import com.mivedex.tenshadows.common.util.KurayamiManager;
import com.mivedex.tenshadows.common.util.ProjectionSorceryManager;
import com.mivedex.tenshadows.common.util.RagingHoglinManager;
import com.mivedex.tenshadows.common.util.RestorationHorseManager;
import com.mivedex.tenshadows.common.util.ShikigamiType;
import com.mivedex.tenshadows.common.util.SugarManipulationManager;
import com.mivedex.tenshadows.common.util.ToadManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class SummonDogsC2SPacket {

    /**
     * Writes nothing, which matches `decode` reading nothing; adding a field here would require
     * reading it back in `decode` in the same order.
     */
    public static void encode(SummonDogsC2SPacket packet, FriendlyByteBuf buffer) {
    }

    public static SummonDogsC2SPacket decode(FriendlyByteBuf buffer) {
        return new SummonDogsC2SPacket();
    }

    /**
     * The three early returns run before the capability lookup, so a null sender, a locked player
     * or a frozen player never reaches any ability code.
     */
    public static void handle(SummonDogsC2SPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }
        if (KurayamiManager.isLocked(player)) {
            return;
        }
        if (ProjectionSorceryManager.isFrozen(player)) {
            return;
        }

        // If the capability is absent the lambda never runs and the request is silently ignored.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            // Cursed speech is tested before sugar manipulation, so a player with both and without
            // Ten Shadows only gets the look-target selection. A player who has Ten Shadows skips
            // both branches and always falls through to the shikigami dispatch.
            if (data.hasCursedSpeech() && !data.hasTenShadows()) {
                CursedSpeechManager.selectLookTarget(player);
                return;
            }
            if (data.hasSugarManipulation() && !data.hasTenShadows()) {
                SugarManipulationManager.sugarRush(player);
                return;
            }
            // Only the six types compared below do anything; any other result of `byIndex` leaves
            // the chain with no branch taken and no action.
            ShikigamiType selected = ShikigamiType.byIndex(data.getSelectedShikigami());
            if (selected == ShikigamiType.DIVINE_WOLVES) {
                DogSummonManager.toggleDogs(player);
            } else if (selected == ShikigamiType.ELECTRIC_PHANTOM) {
                ElectricPhantomManager.useSelected(player);
            } else if (selected == ShikigamiType.TOAD) {
                ToadManager.useSelected(player);
            } else if (selected == ShikigamiType.RESTORATION_HORSE) {
                RestorationHorseManager.useSelected(player);
            } else if (selected == ShikigamiType.RAGING_HOGLIN) {
                RagingHoglinManager.useSelected(player);
            } else if (selected == ShikigamiType.KURAYAMI) {
                KurayamiManager.useSelected(player);
            }
        });
    }
}
