// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block in the world (one state per block here).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Only Blocks.AIR counts here; Minecraft also counts cave and void air.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** Whether entities and rays are stopped by it: every block but air is a full cube here. */
    public boolean isSolid() {
        return !isAir();
    }

    /** Hardness; negative for unbreakable blocks. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.defaultDestroyTime();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
