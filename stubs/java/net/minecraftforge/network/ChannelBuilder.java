// Stand-in for Forge's net.minecraftforge.network.ChannelBuilder: names a channel, sets its protocol version and tests.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;

public class ChannelBuilder {
    private final ResourceLocation name;
    private int version;
    private Channel.VersionTest clientAccepted = v -> true;
    private Channel.VersionTest serverAccepted = v -> true;

    private ChannelBuilder(ResourceLocation name) {
        this.name = name;
    }

    public static ChannelBuilder named(ResourceLocation name) {
        return new ChannelBuilder(name);
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        this.version = version;
        return this;
    }

    public ChannelBuilder clientAcceptedVersions(Channel.VersionTest test) {
        this.clientAccepted = test;
        return this;
    }

    public ChannelBuilder serverAcceptedVersions(Channel.VersionTest test) {
        this.serverAccepted = test;
        return this;
    }

    /** Client and server are the same build here, so both report this version; the tests decide whether they connect. */
    public SimpleChannel simpleChannel() {
        return new SimpleChannel(name, version, clientAccepted.accepts(version) && serverAccepted.accepts(version));
    }
}
