package com.torrovex.rarity;

import com.torrovex.config.RarityConfig;

import java.awt.Color;

/**
 * Time-based chroma colours for item names, tooltips and borders. Every colour is plain 0xRRGGBB;
 * callers add the alpha byte. One full cycle takes RarityConfig.RAINBOW_SPEED milliseconds, and a
 * character's position along the text shifts its phase so the colours run across it.
 */
public final class RainbowColorUtil {
    private static final int WHITE = 0xFFFFFF;
    private static final int BLACK = 0x000000;
    private static final int RED = 0xFF0000;

    private RainbowColorUtil() {
    }

    public static int getGreenWhiteChroma(int charIndex, int totalChars) {
        return blend(ItemRarityTier.UNCOMMON.getBaseColor(), WHITE, phase(charIndex, totalChars));
    }

    public static int getCyanWhiteChroma(int charIndex, int totalChars) {
        return blend(ItemRarityTier.RARE.getBaseColor(), WHITE, phase(charIndex, totalChars));
    }

    public static int getBlueWhiteChroma(int charIndex, int totalChars) {
        return blend(ItemRarityTier.EPIC.getBaseColor(), WHITE, phase(charIndex, totalChars));
    }

    public static int getRainbowColorForChar(int charIndex, int totalChars) {
        // HSBtoRGB sets the alpha byte to 0xFF. The mask clears it to keep the 0xRRGGBB contract.
        return Color.HSBtoRGB(phase(charIndex, totalChars), 1.0f, 1.0f) & 0xFFFFFF;
    }

    public static int getBlackWhiteChroma(int charIndex, int totalChars) {
        return blend(BLACK, WHITE, phase(charIndex, totalChars));
    }

    public static int getRedBlackChroma(int charIndex, int totalChars) {
        return blend(RED, BLACK, phase(charIndex, totalChars));
    }

    /**
     * One colour for a whole border at the current time; tiers without an animated border get
     * white.
     */
    public static int getBorderChroma(ItemRarityTier.ChromaType chromaType) {
        return switch (chromaType) {
            // An index of 0 in 1 character adds no offset, so the border follows the time phase
            // alone.
            case RAINBOW -> getRainbowColorForChar(0, 1);
            case BLACK_WHITE -> getBlackWhiteChroma(0, 1);
            case RED_BLACK -> getRedBlackChroma(0, 1);
            default -> WHITE;
        };
    }

    /**
     * Position in the cycle from 0 (inclusive) to 1 (exclusive): wall-clock time plus the
     * character's share of the text.
     */
    private static float phase(int charIndex, int totalChars) {
        double cycle = RarityConfig.RAINBOW_SPEED.get();
        // This is the fraction of the current cycle. With a 3000 ms speed at millis ending in
        // 1000, it is 1000 / 3000 = 0.333. The speed must be at least 1, because a smaller value
        // casts to 0 and the long remainder then throws ArithmeticException.
        double time = (System.currentTimeMillis() % (long) cycle) / cycle;
        // Character 3 of 12 is shifted by 0.25. Zero total characters gives no shift rather than a
        // division by zero.
        double offset = totalChars > 0 ? (double) charIndex / totalChars : 0.0;
        // Both parts stay below 1, so one wrap is enough. For example, 0.9 + 0.25 = 1.15 wraps to
        // 0.15.
        return (float) ((time + offset) % 1.0);
    }

    /**
     * Goes from the first colour to the second over the first half of the cycle and back over the
     * second half, so the colour never jumps.
     */
    private static int blend(int from, int to, float phase) {
        // The phase runs 0 to 0.5 as t goes 0 to 1, then 0.5 to 1 as t goes 1 back to 0. For
        // example, phase 0.75 gives t = 0.5.
        float t = phase < 0.5f ? phase * 2.0f : 2.0f - phase * 2.0f;
        // With t in [0, 1], each rounded channel stays within 0 to 255, so shifting it back cannot
        // spill into a neighbouring channel.
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (r << 16) | (g << 8) | b;
    }
}
