// Stand-in for Minecraft's Level (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Block states by position (air where nothing was set), the game time and dropped items. */
public abstract class Level {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<ItemStack> drops = new ArrayList<>();
    private long gameTime;

    public abstract boolean isClientSide();

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Ignores flags and always gives true; Minecraft uses flags and can fail.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void advanceGameTime() {
        gameTime++;
    }

    /** Item stacks dropped into the level, in the order they fell. */
    public List<ItemStack> getDrops() {
        return drops;
    }
}
