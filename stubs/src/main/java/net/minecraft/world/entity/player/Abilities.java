// Stand-in for Minecraft's Abilities (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
