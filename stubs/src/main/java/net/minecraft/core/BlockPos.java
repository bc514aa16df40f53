// Stand-in for Minecraft's BlockPos (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    /** Every position in the box between the two corners, both included. */
    public static Iterable<BlockPos> betweenClosed(BlockPos from, BlockPos to) {
        // Each position is a fresh object; the game reuses one mutable position, so callers must
        // call immutable().
        List<BlockPos> positions = new ArrayList<>();
        for (int px = Math.min(from.x, to.x); px <= Math.max(from.x, to.x); px++) {
            for (int py = Math.min(from.y, to.y); py <= Math.max(from.y, to.y); py++) {
                for (int pz = Math.min(from.z, to.z); pz <= Math.max(from.z, to.z); pz++) {
                    positions.add(new BlockPos(px, py, pz));
                }
            }
        }
        return positions;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
