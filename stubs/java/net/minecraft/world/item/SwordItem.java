// Stand-in for Minecraft's net.minecraft.world.item.SwordItem: a melee weapon of a tier, one to a stack.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class SwordItem extends Item {
    public SwordItem(Tier tier, Properties properties) {
        // The tier is ignored here; Minecraft takes the sword's durability from it.
        super(properties.stacksTo(1));
    }

    /** Main-hand modifiers: attack damage + tier bonus added, attack speed added (to the player's 1 and 4). */
    public static ItemAttributeModifiers createAttributes(Tier tier, int attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                        attackDamage + tier.getAttackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID,
                        attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
