// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item with a count and its component values (custom data, custom name).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    @Nullable
    private final Item item;
    private int count;
    /** Values set on this stack, over the item's own. */
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        if (isEmpty()) return null;
        Object v = components.containsKey(type) ? components.get(type) : item.components().get(type);
        return (T) v;
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    /** Sets (or with null clears) a value; returns the previous one. */
    @Nullable
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        T old = get(type);
        if (this != EMPTY) components.put(type, value);
        return old;
    }

    /** Each attribute modifier this stack gives in the slot. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        // Only the item's attribute modifier component is walked here; Minecraft also adds the
        // modifiers of the stack's enchantments.
        getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, action);
    }

    /** The custom name if one is set, else the item's name. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** The hover name followed by the item's tooltip lines. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // The tooltip holds just these lines here; Minecraft's also lists attribute modifiers,
        // enchantments and, with advanced tooltips, the item id.
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.components.putAll(components);
        return c;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        // No pop animation timer is counted down here, as Minecraft's stack does before passing
        // the tick on.
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    /** {id, count, components} with the item's registry id. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        components.forEach((type, value) -> saveComponent(saved, type, value));
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> void saveComponent(CompoundTag out, DataComponentType<T> type, Object value) {
        if (value != null) type.save(out, (T) value);
    }

    /** The stack saved in tag, or EMPTY if the tag names no known item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (!tag.contains("id")) return EMPTY;
        Item item;
        try {
            item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(tag.getString("id")));
        } catch (IllegalArgumentException e) {
            return EMPTY;
        }
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag saved = tag.getCompound("components");
        // Only custom data and custom name come back on load here; Minecraft restores every saved
        // component, so any other value set before saving is lost in this stub.
        loadComponent(stack, saved, DataComponents.CUSTOM_DATA);
        loadComponent(stack, saved, DataComponents.CUSTOM_NAME);
        return stack;
    }

    private static <T> void loadComponent(ItemStack stack, CompoundTag saved, DataComponentType<T> type) {
        T value = type.load(saved);
        if (value != null) stack.set(type, value);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
