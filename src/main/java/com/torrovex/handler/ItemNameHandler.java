package com.torrovex.handler;

import com.torrovex.config.RarityConfig;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.rarity.RarityManager;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Event handler that colors item names based on their rarity.
 * Replaces the first tooltip line (item name) to apply the rarity color.
 */
public class ItemNameHandler {

    /**
     * Highest priority runs before most other tooltip listeners, which then see the recolored name
     * line.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onItemTooltip(final ItemTooltipEvent event) {
        if (!RarityConfig.ENABLED.get() || !RarityConfig.COLOR_ITEM_NAMES.get()) return;

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;

        ItemRarityTier rarity = RarityManager.getRarityForDisplay(stack);

        // Ensure we have a name line to modify.
        if (!event.getToolTip().isEmpty()) {
            // Get the first line (item name)
            Component originalName = event.getToolTip().get(0);

            // Takes only the plain text, so any existing styling on the name line is dropped and
            // replaced.
            String plainName = originalName.getString();

            // Create the colored version
            Component coloredName;
            if (rarity == null) {
                Style style = Style.EMPTY
                        .withColor(TextColor.fromRgb(0xAA00AA)) // Fallback color when no rarity is shown
                        .withItalic(true);
                // The fallback for a null tier is italic, unlike the tier colors.
                coloredName = Component.literal(plainName).setStyle(style);
            } else if (rarity.hasChroma() && RarityConfig.areChromaTextEffectsEnabled()) {
                // Chroma item names: per-character gradient
                coloredName = createChromaText(plainName, rarity);
            } else {
                Style style = Style.EMPTY.withColor(rarity.getTextColor());
                coloredName = Component.literal(plainName).setStyle(style);
            }

            // Replace the first line with the colored version
            event.getToolTip().set(0, coloredName);
        }
    }

    /**
     * Create chroma text for chroma items using per-character colored components,
     * forming a gradient across the entire item name.
     */
    public static Component createChromaText(String text, ItemRarityTier rarity) {
        // An empty name yields an empty component with no children.
        MutableComponent result = Component.literal("");
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            // Get the color for this specific character position
            int color = rarity.getChromaColorForChar(i, chars.length);
            TextColor textColor = TextColor.fromRgb(color);

            // Create a style with the specific color
            Style style = Style.EMPTY.withColor(textColor);

            // Add this character with its specific color
            result.append(Component.literal(String.valueOf(chars[i])).setStyle(style));
        }

        return result;
    }

    /**
     * Get a colored item name component for use in other places (like hotbar)
     */
    public static Component getColoredItemName(ItemStack stack) {
        if (stack.isEmpty()) {
            // Empty stacks return empty text, whatever the config says.
            return Component.literal("");
        }

        if (!RarityConfig.ENABLED.get() || !RarityConfig.COLOR_ITEM_NAMES.get()) {
            // With coloring off, the stack's own name component is returned unchanged.
            return stack.getHoverName();
        }

        ItemRarityTier rarity = RarityManager.getRarityForDisplay(stack);
        String plainName = stack.getHoverName().getString();

        if (rarity == null) {
            Style style = Style.EMPTY
                    .withColor(TextColor.fromRgb(0xAA00AA)) // Fallback color when no rarity is shown
                    .withItalic(true);
            return Component.literal(plainName).setStyle(style);
        }

        if (rarity.hasChroma() && RarityConfig.areChromaTextEffectsEnabled()) {
            // Chroma item names: per-character gradient
            return createChromaText(plainName, rarity);
        }

        Style style = Style.EMPTY.withColor(rarity.getTextColor());
        return Component.literal(plainName).setStyle(style);
    }
}
