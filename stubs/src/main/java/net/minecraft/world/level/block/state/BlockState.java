// Stand-in for Minecraft's BlockState (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import java.util.Objects;

/** A block with its age, the one property the mod reads (crops). */
public final class BlockState {
    private final Block block;
    private final int age;

    public BlockState(Block block, int age) {
        this.block = block;
        this.age = age;
    }

    public Block getBlock() {
        return block;
    }

    public int getAge() {
        return age;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.age == age;
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, age);
    }
}
