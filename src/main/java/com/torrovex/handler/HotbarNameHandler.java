package com.torrovex.handler;

import com.torrovex.config.RarityConfig;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.rarity.RarityManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Handles rendering the hotbar item name with rarity color and chroma effects.
 * Uses RenderGuiLayerEvent.Pre to intercept SELECTED_ITEM_NAME layer and
 * render custom colored text with per-character chroma transitions.
 */
public class HotbarNameHandler {

    /**
     * Client-side static state shared across frames, tracking which held stack started the current
     * highlight.
     */
    private static ItemStack lastHeldItem = ItemStack.EMPTY;
    private static long highlightStartTime = 0;
    private static final long HIGHLIGHT_DURATION_MS = 2000;

    /**
     * Intercept the SELECTED_ITEM_NAME layer rendering.
     * Cancel the default render and draw our own colored version.
     */
    @SubscribeEvent
    public void onRenderItemName(final RenderGuiLayerEvent.Pre event) {
        // Only intercept the selected item name layer
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        // With these off the event is left alone, so the default name layer still draws.
        if (!RarityConfig.ENABLED.get() || !RarityConfig.COLOR_ITEM_NAMES.get()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Cancel the default item name rendering so we can draw our own colored version.
        event.setCanceled(true);

        // Don't draw while the GUI is hidden or a screen is open
        if (mc.options.hideGui || mc.screen != null) return;

        ItemStack heldItem = mc.player.getMainHandItem();
        // The default layer is already cancelled here, so an empty hand draws no name at all.
        // Forgetting the last stack lets the same item start a new highlight when it is taken again.
        if (heldItem.isEmpty()) {
            lastHeldItem = ItemStack.EMPTY;
            return;
        }

        // Check if the held item changed to reset the highlight timer
        if (!ItemStack.matches(heldItem, lastHeldItem)) {
            // New item equipped - reset timer and highlight
            lastHeldItem = heldItem.copy();
            // A new highlight starts whenever the held stack differs by item, count or components
            // from the last one.
            highlightStartTime = System.currentTimeMillis();
        }

        // Only render if we're within the highlight window
        long elapsed = System.currentTimeMillis() - highlightStartTime;
        // highlightStartTime stays 0 until an item is first seen, so nothing draws before then.
        if (elapsed >= HIGHLIGHT_DURATION_MS || highlightStartTime == 0) return;

        // Get our computed rarity tier
        ItemRarityTier rarity = RarityManager.getRarityForDisplay(heldItem);

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = mc.font;
        String nameString = heldItem.getHoverName().getString();

        // Sum per-character widths, since the text is drawn one character at a time
        int textWidth = 0;
        for (int i = 0; i < nameString.length(); i++) {
            // Summed per character to match drawColoredText's advance, so centering uses the same
            // width as drawing.
            textWidth += font.width(String.valueOf(nameString.charAt(i)));
        }

        // Center horizontally above the hotbar; lowered by 14 in creative, which has no health bars
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int x = (screenWidth - textWidth) / 2;
        int y = screenHeight - 59;
        // In creative the name sits 14 pixels lower, 45 above the bottom instead of 59.
        if (mc.player.getAbilities().instabuild) {
            y += 14;
        }

        // Calculate alpha for fade-out: fully visible until last 500ms
        long remaining = HIGHLIGHT_DURATION_MS - elapsed;
        int alpha;
        // Linear fade over the last 500ms. Example: 250ms left gives alpha 128; 500ms or more
        // gives 255.
        if (remaining < 500) {
            // Fade out over last 500ms
            alpha = (int) (remaining * 256.0f / 500.0f);
        } else {
            alpha = 255;
        }

        // Clamp to valid range
        if (alpha > 255) alpha = 255;
        // Alpha at or below 8 returns early, so faint text is never drawn.
        if (alpha <= 8) return; // Skip when nearly invisible

        graphics.pose().pushMatrix();
        drawColoredText(graphics, font, nameString, x, y, alpha, rarity);
        graphics.pose().popMatrix();
    }

    /**
     * Draw text with per-character coloring based on the given rarity.
     * Uses GuiGraphics.drawString() per character instead of creating MutableComponents.
     */
    private void drawColoredText(GuiGraphics graphics, Font font, String text,
                                  int x, int y, int alpha, ItemRarityTier rarity) {
        int currentX = x;

        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));

            // Get the color for this specific character
            int color;
            if (rarity == null) {
                // A null tier from getRarityForDisplay draws every character in this fallback
                // color.
                color = 0xAA00AA; // Fallback color when no rarity is shown
            } else if (rarity.hasChroma() && RarityConfig.areChromaTextEffectsEnabled()) {
                color = rarity.getChromaColorForChar(i, text.length());
            } else {
                color = rarity.getBaseColor();
            }

            // Apply alpha to the color
            int colorWithAlpha = (alpha << 24) | (color & 0x00FFFFFF);

            // Draw shadow first (offset by 1px)
            int shadowAlpha = Math.max(alpha / 4, 10);
            // The shadow keeps at least alpha 10, or a quarter of the text alpha when larger, and
            // is drawn 1px down-right before the text.
            int shadowColor = (shadowAlpha << 24) | 0x000000;
            graphics.drawString(font, ch, currentX + 1, y + 1, shadowColor, false);

            // Draw the colored character (no shadow to avoid doubling)
            graphics.drawString(font, ch, currentX, y, colorWithAlpha, false);

            // Advance by character width
            currentX += font.width(ch);
        }
    }
}
