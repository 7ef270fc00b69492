// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerInteractEvent: a player's right or left click.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    /**
     * Kept without a getter, unlike Forge's getHand(), so handlers cannot tell which hand acted.
     */
    private final InteractionHand hand;

    protected PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand);
        }
    }

    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, InteractionHand hand) {
            super(player, hand);
        }
    }

    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player) {
            super(player, InteractionHand.MAIN_HAND);
        }
    }

    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Player player, InteractionHand hand) {
            super(player, hand);
        }
    }
}
