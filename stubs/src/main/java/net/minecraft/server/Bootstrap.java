// Stand-in for Minecraft's Bootstrap (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import java.util.Objects;

public final class Bootstrap {
    private Bootstrap() {
    }

    /** Loads the vanilla blocks and items, which fills the item registry. */
    public static void bootStrap() {
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
    }
}
