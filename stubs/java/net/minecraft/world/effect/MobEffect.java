// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: an effect kind with its category, colour, attribute modifiers and tick hooks.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** The amount is per level: amplifier 0 applies it once, amplifier n applies it n + 1 times. */
    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(id, amount, operation));
        return this;
    }

    /** Puts this effect's modifiers, scaled to the level, on the entity's attributes it has. */
    public void addAttributeModifiers(AttributeMap map, int amplifier) {
        modifiers.forEach((attribute, m) -> {
            AttributeInstance instance = map.getInstance(attribute);
            if (instance != null) {
                instance.removeModifier(m.id());
                instance.addPermanentModifier(new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.operation()));
            }
        });
    }

    public void removeAttributeModifiers(AttributeMap map) {
        modifiers.forEach((attribute, m) -> {
            AttributeInstance instance = map.getInstance(attribute);
            if (instance != null) {
                instance.removeModifier(m.id());
            }
        });
    }

    /** Whether applyEffectTick runs this tick, given the remaining duration. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** Returns false to end the effect now. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    /** Runs when the effect is newly added to an entity. */
    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return key != null ? key.toString() : getClass().getSimpleName();
    }
}
