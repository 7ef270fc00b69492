// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: named tags; absent or mismatched keys read as 0, "", false or empty.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order for getAllKeys, copy and toString; Minecraft's CompoundTag uses a
     * HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Nullable
    public Tag put(String key, Tag tag) {
        // A null tag is stored as given; Minecraft's put throws IllegalArgumentException on null.
        return tags.put(key, tag);
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public void putBoolean(String key, boolean v) { tags.put(key, new ValueTag(TAG_BYTE, (byte) (v ? 1 : 0))); }
    public void putInt(String key, int v) { tags.put(key, new ValueTag(TAG_INT, v)); }
    public void putLong(String key, long v) { tags.put(key, new ValueTag(TAG_LONG, v)); }
    public void putFloat(String key, float v) { tags.put(key, new ValueTag(TAG_FLOAT, v)); }
    public void putDouble(String key, double v) { tags.put(key, new ValueTag(TAG_DOUBLE, v)); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof Number n ? n : 0;
    }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof int[] a && a.length == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) throw new IllegalArgumentException("No UUID under " + key);
        int[] a = (int[]) ((ValueTag) tags.get(key)).value;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** The compound under key, or a new empty one (not stored) if there is none. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key if its elements are of the given kind, else a new empty one. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys are never quoted here, even with spaces or colons, which Minecraft's printer
        // quotes.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
