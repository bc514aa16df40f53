// Stand-in for Minecraft's BowItem (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
