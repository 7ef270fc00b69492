// Stand-in for Minecraft's net.minecraft.core.Holder: a reference to a registry value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    /** Holders of the same value are equal. */
    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }
}
