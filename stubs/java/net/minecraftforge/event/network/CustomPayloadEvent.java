// Stand-in for Forge's net.minecraftforge.event.network.CustomPayloadEvent: a received mod packet and its handling context.
package net.minecraftforge.event.network;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class CustomPayloadEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        /** The sending player for a packet the server received; null on the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** The host has one thread, so the work runs at once. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
