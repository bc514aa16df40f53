// Stand-in for Minecraft's ChatFormatting (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED,
    GOLD,
    BLUE,
    GREEN,
    AQUA,
    WHITE
}
