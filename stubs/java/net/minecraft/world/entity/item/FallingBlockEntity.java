// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity: a block lifted out of the world that falls and lands again.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.STONE.defaultBlockState();
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Takes the block out of the world at pos and spawns it as a falling entity there. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        entity.xo = entity.getX();
        entity.yo = entity.getY();
        entity.zo = entity.getZ();
        // This always leaves air, while the game leaves the block's fluid behind, so a waterlogged
        // block leaves water.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected Component getTypeName() {
        return Component.literal("Falling " + blockState);
    }

    @Override
    public void tick() {
        super.tick();
        time++;
        Vec3 m = getDeltaMovement();
        if (!isNoGravity()) {
            m = m.add(0.0D, -0.04D, 0.0D);
        }
        setDeltaMovement(m);
        move(MoverType.SELF, m);
        setDeltaMovement(getDeltaMovement().scale(0.98D));
        if (level().isClientSide) {
            return;
        }
        if (onGround() && !isNoGravity()) {
            BlockPos pos = blockPosition();
            // The block lands only into air, while the game also lands it into replaceable blocks.
            if (level().getBlockState(pos).isAir()) {
                level().setBlock(pos, blockState, 3);
            } else {
                spawnDrop();
            }
            discard();
        } else if (time > 600 || getY() < level().getMinBuildHeight()) {
            spawnDrop();
            discard();
        }
    }

    private void spawnDrop() {
        Item drop = blockState.getBlock().getDrop();
        if (dropItem && drop != null) {
            level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(drop)));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The block state is not saved here, unlike the game's BlockState key, so a reloaded
        // entity falls as stone.
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", dropItem);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.time = tag.getInt("Time");
        this.dropItem = tag.getBoolean("DropItem");
    }
}
