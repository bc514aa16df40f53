// Stand-in for Minecraft's CropBlock (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    private final int maxAge;

    public CropBlock(int maxAge) {
        super(null);
        this.maxAge = maxAge;
    }

    public boolean isMaxAge(BlockState state) {
        return state.getAge() >= maxAge;
    }

    public BlockState getStateForAge(int age) {
        return new BlockState(this, age);
    }
}
