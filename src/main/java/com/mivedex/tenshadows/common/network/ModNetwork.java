/*
 * Builds the mod's single network channel and registers every packet type the mod sends between
 * client and server. register() must run before any code uses CHANNEL, which is null until then.
 * Each message gets an id from the packetId counter in registration order. It also gets an encoder
 * and decoder that turn it into bytes, a main-thread handler, and a direction that limits which
 * side may receive it.
 */
package com.mivedex.tenshadows.common.network;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.SimpleChannel;

public class ModNetwork {
    /**
     * Both sides must report this same number, because the exact version tests reject a peer with
     * any other value.
     */
    private static final int PROTOCOL_VERSION = 1;

    public static SimpleChannel CHANNEL;
    /**
     * Next message id. The post-increment gives the first registration 0 and each later one the
     * next integer.
     */
    private static int packetId = 0;

    public static void register() {

        // The channel is named tenshadows:main. Its version tests compare the client's and the
        // server's PROTOCOL_VERSION.
        CHANNEL = ChannelBuilder
                .named(ResourceLocation.fromNamespaceAndPath("tenshadows", "main"))
                .networkProtocolVersion(PROTOCOL_VERSION)
                .clientAcceptedVersions(Channel.VersionTest.exact(PROTOCOL_VERSION))
                .serverAcceptedVersions(Channel.VersionTest.exact(PROTOCOL_VERSION))
                .simpleChannel();

        // Ids depend only on this order: SummonDogsC2SPacket gets 0,
        // CycleShikigamiSelectionC2SPacket gets 1, and so on up to SyncTenShadowsDataS2CPacket at
        // 10. Inserting or reordering a registration shifts every later id. If ids or formats
        // change while PROTOCOL_VERSION stays the same, mismatched peers still connect and misread
        // each other's messages.
        CHANNEL.messageBuilder(SummonDogsC2SPacket.class, packetId++)
                .encoder(SummonDogsC2SPacket::encode)
                .decoder(SummonDogsC2SPacket::decode)
                .consumerMainThread(SummonDogsC2SPacket::handle)
                .direction(PacketFlow.SERVERBOUND)
                .add();

        CHANNEL.messageBuilder(CycleShikigamiSelectionC2SPacket.class, packetId++)
                .encoder(CycleShikigamiSelectionC2SPacket::encode)
                .decoder(CycleShikigamiSelectionC2SPacket::decode)
                .consumerMainThread(CycleShikigamiSelectionC2SPacket::handle)
                .direction(PacketFlow.SERVERBOUND)
                .add();

        CHANNEL.messageBuilder(RabbitEscapeHoldC2SPacket.class, packetId++)
                .encoder(RabbitEscapeHoldC2SPacket::encode)
                .decoder(RabbitEscapeHoldC2SPacket::decode)
                .consumerMainThread(RabbitEscapeHoldC2SPacket::handle)
                .direction(PacketFlow.SERVERBOUND)
                .add();

        CHANNEL.messageBuilder(ProjectionKeyPressC2SPacket.class, packetId++)
                .encoder(ProjectionKeyPressC2SPacket::encode)
                .decoder(ProjectionKeyPressC2SPacket::decode)
                .consumerMainThread(ProjectionKeyPressC2SPacket::handle)
                .direction(PacketFlow.SERVERBOUND)
                .add();

        CHANNEL.messageBuilder(PhantomCommandC2SPacket.class, packetId++)
                .encoder(PhantomCommandC2SPacket::encode)
                .decoder(PhantomCommandC2SPacket::decode)
                .consumerMainThread(PhantomCommandC2SPacket::handle)
                .direction(PacketFlow.SERVERBOUND)
                .add();

        // From here the messages run server to client, except ConfiscationChoiceC2SPacket, which
        // is server-bound like the five above.
        CHANNEL.messageBuilder(ProjectionAfterimageS2CPacket.class, packetId++)
                .encoder(ProjectionAfterimageS2CPacket::encode)
                .decoder(ProjectionAfterimageS2CPacket::decode)
                .consumerMainThread(ProjectionAfterimageS2CPacket::handle)
                .direction(PacketFlow.CLIENTBOUND)
                .add();

        CHANNEL.messageBuilder(ProjectionCombatOstS2CPacket.class, packetId++)
                .encoder(ProjectionCombatOstS2CPacket::encode)
                .decoder(ProjectionCombatOstS2CPacket::decode)
                .consumerMainThread(ProjectionCombatOstS2CPacket::handle)
                .direction(PacketFlow.CLIENTBOUND)
                .add();

        CHANNEL.messageBuilder(BlackFlashImpactS2CPacket.class, packetId++)
                .encoder(BlackFlashImpactS2CPacket::encode)
                .decoder(BlackFlashImpactS2CPacket::decode)
                .consumerMainThread(BlackFlashImpactS2CPacket::handle)
                .direction(PacketFlow.CLIENTBOUND)
                .add();

        CHANNEL.messageBuilder(OpenConfiscationScreenS2CPacket.class, packetId++)
                .encoder(OpenConfiscationScreenS2CPacket::encode)
                .decoder(OpenConfiscationScreenS2CPacket::decode)
                .consumerMainThread(OpenConfiscationScreenS2CPacket::handle)
                .direction(PacketFlow.CLIENTBOUND)
                .add();

        CHANNEL.messageBuilder(ConfiscationChoiceC2SPacket.class, packetId++)
                .encoder(ConfiscationChoiceC2SPacket::encode)
                .decoder(ConfiscationChoiceC2SPacket::decode)
                .consumerMainThread(ConfiscationChoiceC2SPacket::handle)
                .direction(PacketFlow.SERVERBOUND)
                .add();

        CHANNEL.messageBuilder(SyncTenShadowsDataS2CPacket.class, packetId++)
                .encoder(SyncTenShadowsDataS2CPacket::encode)
                .decoder(SyncTenShadowsDataS2CPacket::decode)
                .consumerMainThread(SyncTenShadowsDataS2CPacket::handle)
                .direction(PacketFlow.CLIENTBOUND)
                .add();

        // Called once, after the last message is added, to complete the channel.
        CHANNEL.build();
    }
}
