// Stand-in for Minecraft's MaceItem (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
