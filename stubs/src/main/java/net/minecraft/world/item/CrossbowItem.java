// Stand-in for Minecraft's CrossbowItem (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
