// Stand-in for Minecraft's ServerPlayerGameMode (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Posts the cancellable break event; unless it is cancelled the block becomes air. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = (ServerLevel) player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, state, player)).isCanceled()) {
            return false;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        return true;
    }

    /** A right-click on a block with the item in the given hand. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos)).getCancellationResult();
    }
}
