// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlotGroup: the slots an item attribute modifier applies in.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY,
    MAINHAND,
    OFFHAND,
    HAND;

    public boolean test(EquipmentSlot slot) {
        return switch (this) {
            case ANY, HAND -> true;
            case MAINHAND -> slot == EquipmentSlot.MAINHAND;
            case OFFHAND -> slot == EquipmentSlot.OFFHAND;
        };
    }
}
