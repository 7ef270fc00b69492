// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt: a bolt that strikes once (logged) and is gone a few ticks later.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import standin.Log;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        // The bolt only logs here. Minecraft's bolt also starts fires and strikes nearby entities
        // unless it is visual only.
        if (tickCount == 1) {
            Log.event("lightning at " + fmt(getX()) + " " + fmt(getY()) + " " + fmt(getZ()) + (visualOnly ? " visual" : ""));
        }
        if (--life < 0) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
