// Stand-in for Minecraft's number and int-array NBT tags (ByteTag, IntTag, LongTag, FloatTag, DoubleTag, IntArrayTag) in one class.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * One class, told apart by id, stands for every number and int-array kind, where Minecraft has a
 * separate class for each.
 */
final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return value instanceof int[] a ? new ValueTag(id, a.clone()) : this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id
                && (value instanceof int[] a ? t.value instanceof int[] b && Arrays.equals(a, b) : value.equals(t.value));
    }

    @Override
    public int hashCode() {
        return value instanceof int[] a ? Arrays.hashCode(a) : value.hashCode();
    }

    @Override
    public String toString() {
        switch (id) {
            case TAG_BYTE: return value + "b";
            case TAG_LONG: return value + "L";
            case TAG_FLOAT: return value + "f";
            case TAG_DOUBLE: return value + "d";
            case TAG_INT_ARRAY: {
                StringBuilder sb = new StringBuilder("[I;");
                int[] a = (int[]) value;
                for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]);
                return sb.append(']').toString();
            }
            default: return String.valueOf(value);
        }
    }
}
