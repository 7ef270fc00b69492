// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: a player's held items (the two hands here).
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** Moves the stack into an empty or matching hand (the stack is left empty); false when neither hand can take it. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            if (held.isEmpty()) {
                player.setItemInHand(hand, stack.copy());
                stack.setCount(0);
                return true;
            }
            // Vanilla can take part of a stack; this never does.
            if (held.is(stack.getItem()) && held.getCount() + stack.getCount() <= held.getMaxStackSize()) {
                held.grow(stack.getCount());
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }
}
