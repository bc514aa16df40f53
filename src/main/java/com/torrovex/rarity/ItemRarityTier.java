/*
 * Defines the seven item rarity tiers, each with a display name, chat formatting, 24-bit RGB base
 * color, attribute multiplier and chroma type. The chroma type drives the colors: per-character
 * text colors and animated border colors are delegated to RainbowColorUtil by chroma type. Tiers
 * without chroma or animation fall back to their base color or fixed border color. fromString maps
 * stored names back to tiers and defaults to COMMON.
 */
package com.torrovex.rarity;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.TextColor;

public enum ItemRarityTier {
    COMMON("Common", ChatFormatting.WHITE, 0xFFFFFF, 1.0f, ChromaType.NONE),
    UNCOMMON("Uncommon", ChatFormatting.GREEN, 0x55FF55, 1.15f, ChromaType.GREEN_WHITE),
    RARE("Rare", ChatFormatting.AQUA, 0x55FFFF, 1.25f, ChromaType.CYAN_WHITE),
    EPIC("Epic", ChatFormatting.BLUE, 0x5555FF, 1.5f, ChromaType.BLUE_WHITE),
    LEGENDARY("Legendary", ChatFormatting.GOLD, 0xFFD700, 2.0f, ChromaType.RAINBOW),
    /**
     * MYTHICAL has the same formatting and base color as COMMON; only its chroma type and
     * multiplier set it apart.
     */
    MYTHICAL("Mythical", ChatFormatting.WHITE, 0xFFFFFF, 3.0f, ChromaType.BLACK_WHITE),
    SUPREME("Supreme", ChatFormatting.DARK_RED, 0xFF0000, 5.0f, ChromaType.RED_BLACK);

    public enum ChromaType {
        NONE,
        GREEN_WHITE,
        CYAN_WHITE,
        BLUE_WHITE,
        RAINBOW,
        BLACK_WHITE,
        RED_BLACK
    }

    private final String displayName;
    private final ChatFormatting chatFormatting;
    private final int baseColor;
    /**
     * Ranges from 1.0 for COMMON to 5.0 for SUPREME, rising with each tier in declaration order.
     */
    private final float attributeMultiplier;
    private final ChromaType chromaType;

    ItemRarityTier(String displayName, ChatFormatting chatFormatting, int baseColor, float attributeMultiplier, ChromaType chromaType) {
        this.displayName = displayName;
        this.chatFormatting = chatFormatting;
        this.baseColor = baseColor;
        this.attributeMultiplier = attributeMultiplier;
        this.chromaType = chromaType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ChatFormatting getChatFormatting() {
        return chatFormatting;
    }

    public int getBaseColor() {
        return baseColor;
    }

    public float getAttributeMultiplier() {
        return attributeMultiplier;
    }

    public ChromaType getChromaType() {
        return chromaType;
    }

    public int getCurrentColor() {
        // Always the base color; chroma tiers are colored per character via getChromaColorForChar
        return baseColor;
    }

    public TextColor getTextColor() {
        return TextColor.fromRgb(baseColor);
    }

    /**
     * True for every tier except COMMON.
     */
    public boolean hasChroma() {
        return chromaType != ChromaType.NONE;
    }

    public boolean isRainbow() {
        return chromaType == ChromaType.RAINBOW;
    }

    /**
     * Each chroma type passes the same index and length to RainbowColorUtil. NONE ignores both and
     * returns the base color, so COMMON text stays flat white.
     */
    public int getChromaColorForChar(int charIndex, int totalChars) {
        return switch (chromaType) {
            case GREEN_WHITE -> RainbowColorUtil.getGreenWhiteChroma(charIndex, totalChars);
            case CYAN_WHITE -> RainbowColorUtil.getCyanWhiteChroma(charIndex, totalChars);
            case BLUE_WHITE -> RainbowColorUtil.getBlueWhiteChroma(charIndex, totalChars);
            case RAINBOW -> RainbowColorUtil.getRainbowColorForChar(charIndex, totalChars);
            case BLACK_WHITE -> RainbowColorUtil.getBlackWhiteChroma(charIndex, totalChars);
            case RED_BLACK -> RainbowColorUtil.getRedBlackChroma(charIndex, totalChars);
            case NONE -> baseColor;
        };
    }

    /**
     * Upper-cases with Locale.ROOT so matching does not depend on the default locale. For example,
     * "epic" gives EPIC, while null, empty or unknown names such as "legend" give COMMON instead
     * of throwing.
     */
    public static ItemRarityTier fromString(String name) {
        if (name == null || name.isEmpty()) return COMMON;
        try {
            return ItemRarityTier.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return COMMON;
        }
    }

    /**
     * Returns the solid ARGB border color for this rarity tier.
     */
    public int getBorderColor() {
        // Each value is the tier's base color with a fully opaque alpha byte; for example, EPIC's
        // 0x5555FF becomes 0xFF5555FF.
        return switch (this) {
            case COMMON -> 0xFFFFFFFF;      // White
            case UNCOMMON -> 0xFF55FF55;    // Green
            case RARE -> 0xFF55FFFF;        // Cyan
            case EPIC -> 0xFF5555FF;        // Blue
            case LEGENDARY -> 0xFFFFD700;   // Gold
            case MYTHICAL -> 0xFFFFFFFF;    // White (animated border)
            case SUPREME -> 0xFFFF0000;     // Red (animated border)
        };
    }

    /**
     * Returns the border color, animated for tiers with animated borders.
     * For static tiers, returns the fixed border color.
     * For rainbow, black-white and red-black chroma tiers, returns the chroma border color.
     */
    public int getAnimatedBorderColor() {
        return switch (chromaType) {
            case RED_BLACK, BLACK_WHITE, RAINBOW -> {
                int rgb = RainbowColorUtil.getBorderChroma(chromaType);
                // OR-ing in 0xFF000000 makes the color opaque; for example, 0x00FF00 becomes
                // 0xFF00FF00.
                yield 0xFF000000 | rgb;
            }
            // Covers NONE and the three white-blend types, so COMMON through EPIC keep their fixed
            // border.
            default -> getBorderColor();
        };
    }

    /**
     * Returns true if this tier uses an animated border instead of a solid color.
     */
    public boolean hasAnimatedBorder() {
        // Must list the same chroma types as the first case of getAnimatedBorderColor, which makes
        // LEGENDARY, MYTHICAL and SUPREME the animated tiers.
        return chromaType == ChromaType.RED_BLACK || chromaType == ChromaType.BLACK_WHITE
                || chromaType == ChromaType.RAINBOW;
    }
}
