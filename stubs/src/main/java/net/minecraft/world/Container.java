// Stand-in for Minecraft's Container (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);
}
