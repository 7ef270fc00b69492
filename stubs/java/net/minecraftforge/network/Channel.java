// Stand-in for Forge's net.minecraftforge.network.Channel: holds the version test a channel applies to the other side.
package net.minecraftforge.network;

public class Channel {
    @FunctionalInterface
    public interface VersionTest {
        boolean accepts(int version);

        static VersionTest exact(int version) {
            return other -> other == version;
        }
    }
}
