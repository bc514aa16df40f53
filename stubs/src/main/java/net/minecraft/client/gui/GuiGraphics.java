// Stand-in for Minecraft's GuiGraphics (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.client.gui;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import java.awt.image.BufferedImage;

/**
 * Draws into an ARGB image instead of the GPU: fills blend by their alpha over what is there,
 * and text is drawn as one solid glyph box per visible character.
 */
public class GuiGraphics {
    private final BufferedImage image;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphics(BufferedImage image) {
        this.image = image;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Later draws go above earlier ones; a software canvas has nothing to flush. */
    public void nextStratum() {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fillGradient(x1, y1, x2, y2, color, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        Vector2f from = pose.transformPosition(new Vector2f(Math.min(x1, x2), Math.min(y1, y2)));
        Vector2f to = pose.transformPosition(new Vector2f(Math.max(x1, x2), Math.max(y1, y2)));
        int left = Math.round(from.x);
        int right = Math.round(to.x);
        int upper = Math.round(from.y);
        int lower = Math.round(to.y);
        for (int y = Math.max(0, upper); y < Math.min(image.getHeight(), lower); y++) {
            float t = lower - upper <= 1 ? 0.0f : (float) (y - upper) / (lower - upper - 1);
            int color = lerp(top, bottom, t);
            for (int x = Math.max(0, left); x < Math.min(image.getWidth(), right); x++) {
                image.setRGB(x, y, blend(image.getRGB(x, y), color));
            }
        }
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        int cursor = x;
        for (int i = 0; i < text.length(); i++) {
            String character = String.valueOf(text.charAt(i));
            if (!character.isBlank()) {
                if (dropShadow) {
                    // The shadow is always opaque here; the game keeps the text's own alpha.
                    fill(cursor + 1, y + 1, cursor + 1 + Font.GLYPH_WIDTH, y + 1 + Font.GLYPH_HEIGHT, 0xFF000000 | ((color & 0xFCFCFC) >> 2));
                }
                fill(cursor, y, cursor + Font.GLYPH_WIDTH, y + Font.GLYPH_HEIGHT, color);
            }
            cursor += font.width(character);
        }
    }

    private static int blend(int under, int over) {
        int alpha = (over >>> 24) & 0xFF;
        int underAlpha = (under >>> 24) & 0xFF;
        int outAlpha = alpha + underAlpha * (255 - alpha) / 255;
        int r = channel(under, over, 16, alpha);
        int g = channel(under, over, 8, alpha);
        int b = channel(under, over, 0, alpha);
        return (outAlpha << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(int under, int over, int shift, int alpha) {
        int u = (under >> shift) & 0xFF;
        int o = (over >> shift) & 0xFF;
        return (o * alpha + u * (255 - alpha)) / 255;
    }

    private static int lerp(int from, int to, float t) {
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            result |= Math.round(a + (b - a) * t) << shift;
        }
        return result;
    }
}
