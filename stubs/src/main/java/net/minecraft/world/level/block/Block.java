// Stand-in for Minecraft's Block (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String mineableWith;
    private final BlockState defaultState;

    /** mineableWith names the tool kind that breaks this block fast ("pickaxe", "axe", ...), or null. */
    public Block(String mineableWith) {
        this.mineableWith = mineableWith;
        this.defaultState = new BlockState(this, 0);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public String getMineableWith() {
        return mineableWith;
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Records the drop; Minecraft spawns an item entity instead.
        level.getDrops().add(stack);
    }
}
