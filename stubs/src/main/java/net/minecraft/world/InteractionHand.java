// Stand-in for Minecraft's InteractionHand (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
