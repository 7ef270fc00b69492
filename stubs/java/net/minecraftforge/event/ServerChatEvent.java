// Stand-in for Forge's net.minecraftforge.event.ServerChatEvent: a player's chat line before it is broadcast.
package net.minecraftforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class ServerChatEvent extends Event {
    private final ServerPlayer player;
    /**
     * There is no setMessage, so handlers cannot rewrite the line, unlike Forge.
     */
    private final Component message;

    public ServerChatEvent(ServerPlayer player, Component message) {
        this.player = player;
        this.message = message;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Component getMessage() {
        return message;
    }
}
