// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the kinds of synced values in use.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = v -> v;

    private EntityDataSerializers() {
    }
}
