// Stand-in for Minecraft's Style (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;

    private Style(TextColor color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, italic);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic);
    }

    public TextColor getColor() {
        return color;
    }
}
