// Stand-in for Minecraft's AxeItem (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Map;

public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }

    private static final Map<Block, Block> STRIPPABLES = Map.of(
            Blocks.OAK_LOG, Blocks.STRIPPED_OAK_LOG,
            Blocks.OAK_WOOD, Blocks.STRIPPED_OAK_WOOD);

    /** The stripped form of a log or wood block, or null for anything an axe cannot strip. */
    public static BlockState getAxeStrippingState(BlockState state) {
        Block stripped = STRIPPABLES.get(state.getBlock());
        return stripped == null ? null : stripped.defaultBlockState();
    }
}
