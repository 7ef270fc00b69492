// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a titled creative tab with an icon and its items in order.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** Runs the tab's generator: its items in the order accepted. The same item twice throws. */
    public List<ItemStack> getDisplayItems() {
        List<ItemStack> items = new ArrayList<>();
        // Permissions are always passed as off here, whatever the viewer's rights, unlike
        // Minecraft.
        displayItemsGenerator.accept(new ItemDisplayParameters(false), stack -> {
            for (ItemStack s : items) {
                // Two stacks of one item clash here even when their components differ; Minecraft
                // only rejects a stack equal in item and components to one already added.
                if (s.getItem() == stack.getItem()) {
                    throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab: " + displayName.getString());
                }
            }
            items.add(stack);
        });
        return items;
    }

    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(Item item) {
            accept(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component displayName = Component.literal("");
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
