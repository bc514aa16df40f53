// Stand-in for Minecraft's ShieldItem (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
