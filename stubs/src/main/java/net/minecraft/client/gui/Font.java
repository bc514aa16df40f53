// Stand-in for Minecraft's Font (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.client.gui;

/** A fixed-width font: every character advances 6 pixels and its glyph fills 5x7 of them. */
public class Font {
    public static final int GLYPH_WIDTH = 5;
    public static final int GLYPH_HEIGHT = 7;

    public int width(String text) {
        return text.length() * 6;
    }
}
