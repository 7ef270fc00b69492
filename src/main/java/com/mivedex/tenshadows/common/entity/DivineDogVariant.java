/*
 * Enum of the three dog variants. Each has an id (synced and saved by DivineDogEntity), a display
 * name, a texture, base stats and a render scale. byId maps stored ints back to variants and falls
 * back to BLACK.
 */
package com.mivedex.tenshadows.common.entity;

import net.minecraft.resources.ResourceLocation;

public enum DivineDogVariant {
    /**
     * BLACK and WHITE share stats and differ only in name and texture. TOTALITY is stronger,
     * faster and larger.
     */
    BLACK(0, "Wolf: Black", "textures/entity/divine_dog/black_wolf.png", 100.0D, 12.0D, 0.36D, 1.08F),
    WHITE(1, "Wolf: White", "textures/entity/divine_dog/white_wolf.png", 100.0D, 12.0D, 0.36D, 1.08F),
    TOTALITY(2, "Wolf: Totality", "textures/entity/divine_dog/wolf_totality.png", 180.0D, 20.0D, 0.43D, 1.45F);

    private final int id;
    private final String displayName;
    private final ResourceLocation texture;
    private final double maxHealth;
    private final double attackDamage;
    private final double movementSpeed;
    private final float scale;

    DivineDogVariant(int id, String displayName, String texturePath, double maxHealth, double attackDamage, double movementSpeed, float scale) {
        this.id = id;
        this.displayName = displayName;
        // Texture paths resolve in the tenshadows namespace.
        this.texture = ResourceLocation.fromNamespaceAndPath("tenshadows", texturePath);
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.movementSpeed = movementSpeed;
        this.scale = scale;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ResourceLocation getTexture() {
        return texture;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public double getAttackDamage() {
        return attackDamage;
    }

    public double getMovementSpeed() {
        return movementSpeed;
    }

    public float getScale() {
        return scale;
    }

    public boolean isTotality() {
        return this == TOTALITY;
    }

    /**
     * Linear scan over the three values. Any id without a match, such as 7, returns BLACK, and a
     * missing saved key reads as 0, which is also BLACK.
     */
    public static DivineDogVariant byId(int id) {
        for (DivineDogVariant variant : values()) {
            if (variant.id == id) return variant;
        }
        return BLACK;
    }
}
