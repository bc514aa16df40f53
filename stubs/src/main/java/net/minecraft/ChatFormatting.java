// Stand-in for Minecraft's ChatFormatting (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED(0xAA0000),
    GOLD(0xFFAA00),
    BLUE(0x5555FF),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
