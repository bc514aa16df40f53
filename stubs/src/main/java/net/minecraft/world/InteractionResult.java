// Stand-in for Minecraft's InteractionResult (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    PASS
}
