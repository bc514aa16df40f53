// Stand-in for Minecraft's Tag (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
