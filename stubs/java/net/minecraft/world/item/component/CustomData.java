// Stand-in for Minecraft's net.minecraft.world.item.component.CustomData: a stack's free-form compound, unchanged once made.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    /** A separate copy; edits need CustomData.of and stack.set to take effect. */
    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData c && c.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
