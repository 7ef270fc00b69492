// Stand-in for Forge's net.minecraftforge.network.SimpleChannel: encodes each message to bytes, decodes it and hands it to its consumer on the other side.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;
import standin.Host;
import standin.Log;

public class SimpleChannel {
    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, CustomPayloadEvent.Context> consumer, PacketFlow direction) {
    }

    private final ResourceLocation name;
    private final int version;
    private final boolean versionsAccepted;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private boolean built;

    SimpleChannel(ResourceLocation name, int version, boolean versionsAccepted) {
        this.name = name;
        this.version = version;
        this.versionsAccepted = versionsAccepted;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(type, id);
    }

    public SimpleChannel build() {
        built = true;
        Log.event("channel " + name + " protocol " + version + ": " + byId.size() + " messages" + (versionsAccepted ? "" : ", versions not accepted"));
        return this;
    }

    /**
     * Sends nothing over a network. The message is encoded, decoded and handled at once in this
     * process, and a clientbound one is handled only when its player is the local one. Forge's
     * SimpleChannel writes the packet to the connection instead.
     */
    @SuppressWarnings("unchecked")
    public <M> void send(M msg, PacketDistributor.PacketTarget target) {
        String what = msg.getClass().getSimpleName();
        Message<M> message = (Message<M>) byType.get(msg.getClass());
        if (!built || message == null) {
            Log.event("error: packet " + what + " refused: not registered on " + name);
            return;
        }
        if (!versionsAccepted) {
            Log.event("error: packet " + what + " refused: " + name + " protocol " + version + " not accepted");
            return;
        }
        if (message.direction != target.flow()) {
            Log.event("error: packet " + what + " refused: registered " + message.direction + ", sent " + target.flow());
            return;
        }
        ServerPlayer local = Host.localPlayer();
        boolean toClient = target.flow() == PacketFlow.CLIENTBOUND;
        if (toClient && (target.player() == null || target.player() != local)) {
            String to = target.player() == null ? "nobody" : target.player().getName().getString();
            Log.event("packet " + what + " to " + to + " not handled (no client)");
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(message.id);
        message.encoder.accept(msg, buf);
        Message<M> received = (Message<M>) byId.get(buf.readInt());
        M decoded = received.decoder.apply(buf);
        CustomPayloadEvent.Context context = new CustomPayloadEvent.Context(toClient ? null : local);
        received.consumer.accept(decoded, context);
        Log.event("packet " + what + (toClient ? " handled by the client of " : " handled by the server from ")
                + (local == null ? "nobody" : local.getName().getString()));
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;
        private PacketFlow direction;

        MessageBuilder(Class<M> type, int id) {
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * Stored as given and called directly from send. Forge wraps it in enqueueWork and
         * setPacketHandled(true); this stub does not.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public MessageBuilder<M> direction(PacketFlow direction) {
            this.direction = direction;
            return this;
        }

        public SimpleChannel add() {
            Message<M> message = new Message<>(id, encoder, decoder, consumer, direction);
            byType.put(type, message);
            byId.put(id, message);
            return SimpleChannel.this;
        }
    }
}
