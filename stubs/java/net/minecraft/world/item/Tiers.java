// Stand-in for Minecraft's net.minecraft.world.item.Tiers: the vanilla tool material in use.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    NETHERITE(4.0F);

    private final float damage;

    Tiers(float damage) {
        this.damage = damage;
    }

    @Override
    public float getAttackDamageBonus() {
        return damage;
    }
}
