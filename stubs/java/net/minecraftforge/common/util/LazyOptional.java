// Stand-in for Forge's net.minecraftforge.common.util.LazyOptional: a capability value resolved on first use.
package net.minecraftforge.common.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    /**
     * Calls the supplier without taking a lock, unlike Forge's LazyOptional, which resolves under
     * a lock.
     */
    private T get() {
        if (value == null && supplier != null) {
            value = supplier.get();
        }
        return value;
    }

    public boolean isPresent() {
        return get() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = get();
        if (v != null) {
            consumer.accept(v);
        }
    }
}
