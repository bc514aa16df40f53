// Stand-in for Minecraft's ShovelItem (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(Properties properties) {
        super(properties);
    }
}
