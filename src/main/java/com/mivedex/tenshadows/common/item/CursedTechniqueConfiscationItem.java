package com.mivedex.tenshadows.common.item;

import com.mivedex.tenshadows.common.network.ModNetwork;
import com.mivedex.tenshadows.common.network.OpenConfiscationScreenS2CPacket;
import com.mivedex.tenshadows.common.util.ConfiscationManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/**
 * Opens the choice screen listing the user's techniques; the removal itself happens when the
 * screen sends its choice back (ConfiscationChoiceC2SPacket), so the item is not spent here.
 */
public class CursedTechniqueConfiscationItem extends Item {
    public CursedTechniqueConfiscationItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The stack is returned unchanged, so the item is never used up here.
        ItemStack stack = player.getItemInHand(hand);
        // Only the server knows which techniques the player holds, so it sends them as the mask
        // the screen builds its buttons from.
        if (player instanceof ServerPlayer serverPlayer && ModNetwork.CHANNEL != null) {
            // The packet goes to the using player only.
            ModNetwork.CHANNEL.send(
                    new OpenConfiscationScreenS2CPacket(ConfiscationManager.getTechniqueMask(serverPlayer)),
                    PacketDistributor.PLAYER.with(serverPlayer)
            );
        }
        // Nothing is sent on the client, and the same happens if the channel is not set up. The
        // hand result is still a success, so using the item on the client looks the same either
        // way.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
