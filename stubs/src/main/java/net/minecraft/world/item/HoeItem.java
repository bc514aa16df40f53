// Stand-in for Minecraft's HoeItem (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item;

public class HoeItem extends Item {
    public HoeItem(Properties properties) {
        super(properties);
    }
}
