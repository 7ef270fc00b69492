// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: a kind of item stack data, with how it is saved.
package net.minecraft.core.component;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentType<T> {
    private final ResourceLocation id;
    @Nullable
    private final BiConsumer<CompoundTag, T> writer;
    @Nullable
    private final BiFunction<CompoundTag, String, T> reader;

    /** writer/reader null: not saved with the stack. */
    DataComponentType(ResourceLocation id, @Nullable BiConsumer<CompoundTag, T> writer, @Nullable BiFunction<CompoundTag, String, T> reader) {
        this.id = id;
        this.writer = writer;
        this.reader = reader;
    }

    /** Writes the value under this type's id into a stack's "components" compound. */
    public void save(CompoundTag components, T value) {
        if (writer != null) writer.accept(components, value);
    }

    /** Reads this type's value from a stack's "components" compound, or null if absent. */
    @Nullable
    public T load(CompoundTag components) {
        return reader != null && components.contains(id.toString()) ? reader.apply(components, id.toString()) : null;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
