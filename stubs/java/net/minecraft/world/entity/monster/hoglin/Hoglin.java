// Stand-in for Minecraft's net.minecraft.world.entity.monster.hoglin.Hoglin: a hoglin, with its zombification immunity flag.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal {
    private boolean immuneToZombification;

    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    /** Health (soul is reckoned from it), walking speed and knockback resistance. */
    public static AttributeSupplier.Builder createAttributes() {
        // Vanilla also sets attack damage 6 and knockback 1.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D);
    }

    public void setImmuneToZombification(boolean immune) {
        this.immuneToZombification = immune;
    }

    /** Outside the Nether a hoglin is turning into a zoglin unless immune (no zoglin exists here, so it never finishes). */
    public boolean isConverting() {
        // Vanilla also requires a dimension that is not piglin-safe.
        return !immuneToZombification && !isNoAi();
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("IsImmuneToZombification", immuneToZombification);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.immuneToZombification = tag.getBoolean("IsImmuneToZombification");
    }
}
