// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier: the attributes an entity type has, with base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    private AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Collections.unmodifiableMap(new LinkedHashMap<>(baseValues));
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<Holder<Attribute>, Double> getBaseValues() {
        return baseValues;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> baseValues = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        /** Sets (or replaces) the base value. */
        public Builder add(Holder<Attribute> attribute, double value) {
            baseValues.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(baseValues);
        }
    }
}
