/*
 * Draws rarity-coloured decorations around item tooltips, hotbar slots and container slots, driven
 * by NeoForge client render events. For tooltips, three events must run in order: the Pre event
 * records the stack's rarity, the Texture event swaps the background texture and stores the
 * tooltip's bounds, and the screen's post-render event draws the tier's frame effect once and then
 * clears the stored state. Hotbar and container handlers draw their slot borders directly in their
 * own events. Every shape comes down to a few fill helpers that skip empty rectangles, and
 * time-based colour comes from a per-frame cache shared by all three paths.
 */
package com.torrovex.handler;

import com.torrovex.ItemRarityMod;
import com.torrovex.config.RarityConfig;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.rarity.RarityManager;

import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The handlers are instance methods, so one instance carries the tooltip state from the Texture
 * event to the screen post-render event, and keeps the colour cache between frames.
 */
public class ItemBorderHandler {

    /**
     * Animated colour per tier for the current frame bucket only; it is emptied whenever the
     * bucket changes, so getAnimatedBorderColor runs at most once per tier per bucket.
     */
    private final EnumMap<ItemRarityTier, Integer> borderColorCache = new EnumMap<>(ItemRarityTier.class);
    /**
     * Texture ids are built once per tier and then reused on every tooltip render.
     */
    private final EnumMap<ItemRarityTier, Identifier> tooltipTextureCache = new EnumMap<>(ItemRarityTier.class);

    /**
     * With animated borders off, this returns the tier's static colour with no caching. Otherwise
     * nanoTime is divided into buckets of 16,666,666 ns, so every slot and tooltip of one tier
     * drawn in the same bucket shares one colour. For example, nanoTime 1,000,000,000 falls in
     * bucket 60.
     */
    private int getBorderColor(ItemRarityTier rarity) {
        if (!RarityConfig.areAnimatedBordersEnabled()) {
            return rarity.getBorderColor();
        }
        long frame = System.nanoTime() / 16666666L; // Approx 60 FPS frame index
        // Starting at Long.MIN_VALUE makes the first call always clear the map and claim a bucket.
        if (frame != cachedBorderFrame) {
            borderColorCache.clear();
            cachedBorderFrame = frame;
        }
        Integer cached = borderColorCache.get(rarity);
        if (cached != null) return cached;
        int color = rarity.getAnimatedBorderColor();
        borderColorCache.put(rarity, color);
        return color;
    }

    /**
     * Set only by captureTooltipBounds and cleared by onScreenRenderPost, so a captured tooltip
     * gets its effect drawn at most once.
     */
    private boolean tooltipActive;
    /**
     * Written in onTooltipPre and cleared in onTooltipTexture; it is only a fallback for when the
     * Texture event's own stack gives no usable rarity.
     */
    private ItemRarityTier pendingTooltipRarity;
    /**
     * Tooltip origin and size as the Texture event reports them: width is the widest component and
     * height is the summed component heights.
     */
    private int tooltipX, tooltipY, tooltipWidth, tooltipHeight;
    private ItemRarityTier tooltipRarity;

    private long cachedBorderFrame = Long.MIN_VALUE;


    // -- Tooltip border -----------------------------------------------------------------

    @SubscribeEvent
    public void onTooltipPre(RenderTooltipEvent.Pre event) {
        // These are the same two checks as in onTooltipTexture, so when either switch is off
        // neither step records anything.
        if (!RarityConfig.areCustomBordersEnabled()) return;
        if ("OFF".equals(RarityConfig.getBorderRenderMode())) return;
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;
        ItemRarityTier rarity = RarityManager.getRarityForDisplay(stack);
        // COMMON and unknown rarities get no custom border, so nothing is recorded for them.
        if (rarity == null || rarity == ItemRarityTier.COMMON) return;

        // Remembered for the Texture fallback below.
        pendingTooltipRarity = rarity;
    }

    @SubscribeEvent
    public void onTooltipTexture(RenderTooltipEvent.Texture event) {
        if (!RarityConfig.areCustomBordersEnabled()) return;
        if ("OFF".equals(RarityConfig.getBorderRenderMode())) return;

        // The item is usually readable here, but fall back to the rarity captured at Pre
        // in case the context ever lacks it.
        ItemRarityTier rarity = null;
        ItemStack stack = event.getItemStack();
        if (!stack.isEmpty()) rarity = RarityManager.getRarityForDisplay(stack);
        // If the stack is empty, or its own rarity is null or COMMON, the value captured at Pre is
        // used instead.
        if (rarity == null || rarity == ItemRarityTier.COMMON) rarity = pendingTooltipRarity;
        // The pending value is cleared whatever the outcome, so a later tooltip can't pick up a
        // rarity captured for an earlier one.
        pendingTooltipRarity = null;
        if (rarity == null || rarity == ItemRarityTier.COMMON) return;

        // The texture is swapped here, beneath the text. The animated frame is only recorded now
        // and is drawn later in onScreenRenderPost.
        event.setTexture(getTooltipTexture(rarity));
        captureTooltipBounds(event, rarity);
    }

    /** This rarity's custom tooltip background texture. */
    private Identifier getTooltipTexture(ItemRarityTier rarity) {
        // The id is the mod namespace plus "rarity_" and the lower-cased enum name, so LEGENDARY
        // maps to "rarity_legendary". Locale.ROOT keeps the lower-casing the same under any
        // default locale.
        return tooltipTextureCache.computeIfAbsent(rarity, r ->
                Identifier.fromNamespaceAndPath(ItemRarityMod.MOD_ID, "rarity_" + r.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Captures the tooltip's bounds (from its components) so the animated effects can be
     * drawn after the tooltip on a higher buffer stratum.
     */
    private void captureTooltipBounds(RenderTooltipEvent.Texture event, ItemRarityTier rarity) {
        int width = 0;
        // A tooltip with a single component starts its height at -2, so its box comes out 2 pixels
        // shorter. For example, one line of height 10 gives a height of 8.
        int height = event.getComponents().size() == 1 ? -2 : 0;
        for (ClientTooltipComponent component : event.getComponents()) {
            // Example: two components with widths 40 and 60 and heights 12 and 10 give a width of
            // 60 and a height of 22.
            width = Math.max(width, component.getWidth(event.getFont()));
            height += component.getHeight(event.getFont());
        }
        tooltipX = event.getX();
        tooltipY = event.getY();
        tooltipWidth = width;
        tooltipHeight = height;
        tooltipRarity = rarity;
        // The flag is set last, after every bound is stored, so the post-render handler never
        // reads a partly updated box.
        tooltipActive = true;
    }

    /**
     * Draws this tooltip's animated border after the main tooltip, on the post-render
     * stratum. The background texture (see onTooltipTexture) renders under the text; this
     * is drawn after it so it can show outside the box.
     */
    @SubscribeEvent
    public void onScreenRenderPost(ScreenEvent.Render.Post event) {
        // The flag is cleared before drawing, so frames with no new Texture event draw nothing
        // instead of repeating old bounds.
        if (!tooltipActive) return;
        tooltipActive = false;

        GuiGraphics g = event.getGuiGraphics();
        int color = getBorderColor(tooltipRarity);
        // The effect box pads the captured bounds by 12 pixels on every side. For example, x=100
        // and width=60 give bx1=88 and bx2=172.
        int bx1 = tooltipX - 12;
        int by1 = tooltipY - 12;
        int bx2 = tooltipX + tooltipWidth + 12;
        int by2 = tooltipY + tooltipHeight + 12;

        // Draw on a higher buffer stratum (like the hotbar/slot effects) so these sit in
        // screen space above the tooltip — the background texture renders under the text.
        g.nextStratum();
        // The push/pop pair brackets all tier drawing; nothing between them changes the pose.
        g.pose().pushMatrix();
        // With animation off, every tier gets the same simple frame, and getBorderColor returns
        // the static colour.
        if (!RarityConfig.areAnimatedBordersEnabled()) {
            drawSimpleTooltip(g, bx1, by1, bx2, by2, color);
        } else {
            switch (tooltipRarity) {
                case UNCOMMON  -> drawUncommonTooltip(g, bx1, by1, bx2, by2, color);
                case RARE      -> drawRareTooltip(g, bx1, by1, bx2, by2, color);
                case EPIC      -> drawEpicTooltip(g, bx1, by1, bx2, by2, color);
                case LEGENDARY -> drawLegendaryTooltip(g, bx1, by1, bx2, by2, color);
                case MYTHICAL  -> drawMythicalTooltip(g, bx1, by1, bx2, by2, color);
                case SUPREME   -> drawSupremeTooltip(g, bx1, by1, bx2, by2, color);
                // COMMON, and any tier not listed, draws nothing.
                default -> {}
            }
        }
        g.pose().popMatrix();
    }

    // -----------------------------------------------------------------------------------
    // UNCOMMON:
    //   Thin frame, soft outer glow, faint corner ticks, subtle header line.
    // -----------------------------------------------------------------------------------
    private void drawUncommonTooltip(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color) {
        drawGlow(g, bx1, by1, bx2, by2, color, 2, 16);
        int frame = withAlpha(color, 85);
        drawRect(g, bx1 - 1, by1 - 1, bx2 + 1, by2 + 1, frame);
        int cc = withAlpha(color, 153);
        drawCornerLs(g, bx1 - 1, by1 - 1, bx2 + 1, by2 + 1, cc, 4);
        drawHeaderLine(g, bx1 + 2, by1 - 2, bx2 - 2, color, 53);
    }

    // -----------------------------------------------------------------------------------
    // RARE:
    //   clean double frame, outer glow, corner diamonds and L accents, header line,
    //   bottom accent line, occasional sparkle particles.
    // -----------------------------------------------------------------------------------
    private void drawRareTooltip(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color) {
        // Wall-clock milliseconds drive only the sparkle motion here; the rest of this tier is
        // static apart from the colour.
        long time = System.currentTimeMillis();

        drawGlow(g, bx1, by1, bx2, by2, color, 3, 22);
        drawRect(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, withAlpha(color, 56));   // outer frame
        drawRect(g, bx1 - 1, by1 - 1, bx2 + 1, by2 + 1, withAlpha(color, 101));  // inner frame

        // Diamond endpoints
        int dc = withAlpha(brighten(color, 1.3f), 187);
        // Each diamond is centred on a corner of the outer frame, so it overlaps that corner
        // pixel.
        drawDiamond(g, bx1 - 2, by1 - 2, dc);
        drawDiamond(g, bx2 + 2, by1 - 2, dc);
        drawDiamond(g, bx1 - 2, by2 + 2, dc);
        drawDiamond(g, bx2 + 2, by2 + 2, dc);

        // L-shaped corner accents + header/bottom lines
        drawCornerLs(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, withAlpha(color, 160), 6);
        drawHeaderLine(g, bx1, by1 - 1, bx2, color, 69);
        drawBottomLine(g, bx1, by2 + 1, bx2, color, 40);

        // Sparkle particles
        drawSparkles(g, bx1, by1, bx2, by2, brighten(color, 1.4f), 2, time, 3200f);
    }

    // -----------------------------------------------------------------------------------
    // EPIC — pulsating:
    //   pulsating outer light, corner diamonds + rune ticks, header/bottom lines,
    //   side ticks, sparkle particles, inner glow.
    // -----------------------------------------------------------------------------------
    private void drawEpicTooltip(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color) {
        long time = System.currentTimeMillis();
        // The pulse swings between 0.7 and 1.0 with a period of about 2094 ms (2π/0.003). pulseR
        // is really a glow alpha, ranging from 19 to 28.
        float pulse = 0.85f + 0.15f * (float) Math.sin(time * 0.003);
        int pulseR = (int)(pulse * 28);

        // Outer pulsing glow + thin border frame
        drawGlow(g, bx1, by1, bx2, by2, color, 4, pulseR);
        // Frame alpha follows the pulse, from 64 at its lowest to 92 at its peak.
        drawRect(g, bx1 - 1, by1 - 1, bx2 + 1, by2 + 1, withAlpha(color, (int)(pulse * 92)));

        // Corner L accents + diamond caps (brighter at corners)
        int cc = withAlpha(color, (int)(pulse * 184));
        drawCornerLs(g, bx1 - 1, by1 - 1, bx2 + 1, by2 + 1, cc, 8);
        int dc = withAlpha(brighten(color, 1.2f), (int)(pulse * 204));
        drawDiamond(g, bx1 - 1, by1 - 1, dc);
        drawDiamond(g, bx2 + 1, by1 - 1, dc);
        drawDiamond(g, bx1 - 1, by2 + 1, dc);
        drawDiamond(g, bx2 + 1, by2 + 1, dc);

        // Rune ticks near corners
        int rune = withAlpha(color, (int)(pulse * 144));
        // Each rune tick is one pixel placed 9 pixels in from the box corner, for example at
        // (bx1+9, by1-2), on the row just outside the frame, above the top edge and below the
        // bottom edge.
        int off = 10;
        fill(g, bx1 - 1 + off, by1 - 2, bx1 + off, by1 - 1, rune);
        fill(g, bx2 + 1 - off, by1 - 2, bx2 + 2 - off, by1 - 1, rune);
        fill(g, bx1 - 1 + off, by2 + 1, bx1 + off, by2 + 2, rune);
        fill(g, bx2 + 1 - off, by2 + 1, bx2 + 2 - off, by2 + 2, rune);

        // Header line + inset line + bottom line
        drawHeaderLine(g, bx1 + 2, by1 - 2, bx2 - 2, color, (int)(pulse * 60));
        // The second, fainter line sits on the box's own top row and is inset 6 pixels at each
        // end.
        drawHeaderLine(g, bx1 + 6, by1,     bx2 - 6, color, (int)(pulse * 34));
        drawBottomLine(g, bx1, by2 + 1, bx2, color, (int)(pulse * 48));

        // Side ticks
        drawSideTicks(g, bx1 - 1, by1, bx2 + 1, by2, color, 8, (int)(pulse * 42));

        // Sparkle particles
        drawSparkles(g, bx1, by1, bx2, by2, brighten(color, 1.3f), 4, time, 2600f);

        // Inner glow for "arcane" feel
        drawInnerGlow(g, bx1, by1, bx2, by2, color, 3, (int)(pulse * 10));
    }

    // -----------------------------------------------------------------------------------
    // LEGENDARY:
    //   Heavy border frame, outer light, traveling light, corner accents,
    //   top header, sparkles, side ticks, inner glow.
    // -----------------------------------------------------------------------------------
    private void drawLegendaryTooltip(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color) {
        long time = System.currentTimeMillis();
        // The pulse ranges from 0.8 to 1.0 with a period of about 2513 ms, so this tier breathes
        // less deeply than EPIC.
        float pulse = 0.9f + 0.1f * (float) Math.sin(time * 0.0025);

        // Soft outer light
        drawGlow(g, bx1, by1, bx2, by2, color, 5, (int)(34 * pulse));

        // A factor below 1 scales the RGB channels down, so the outer frame is a darker shade of
        // the tier colour.
        int outer = withAlpha(brighten(color, 0.55f), 68);
        int inner  = withAlpha(color, (int)(114 * pulse));
        drawRect(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, outer);
        drawRect(g, bx1 - 1, by1 - 1, bx2 + 1, by2 + 1, inner);

        // Faint connecting lines between frames for ornate feel
        int btwn = withAlpha(color, 12);
        // These four strips use the same rows and columns as the outer frame drawn just above,
        // between x bx1-1 and bx2+1 and between y by1-1 and by2+1, adding a faint second layer
        // over it.
        fill(g, bx1 - 1, by1 - 2, bx2 + 1, by1 - 1, btwn);
        fill(g, bx1 - 1, by2 + 1, bx2 + 1, by2 + 2, btwn);
        fill(g, bx1 - 2, by1 - 1, bx1 - 1, by2 + 1, btwn);
        fill(g, bx2 + 1, by1 - 1, bx2 + 2, by2 + 1, btwn);

        // Ornate thick corner brackets and tiny jewel dabs at tips
        int cc = withAlpha(brighten(color, 1.2f), (int)(216 * pulse));
        drawCornerLs(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, cc, 10);

        // Gem diamonds at the corners
        int tip = withAlpha(brighten(color, 1.5f), 255);
        drawDiamond(g, bx1 - 2, by1 - 2, tip);
        drawDiamond(g, bx2 + 2, by1 - 2, tip);
        drawDiamond(g, bx1 - 2, by2 + 2, tip);
        drawDiamond(g, bx2 + 2, by2 + 2, tip);
        // small jewel squares one step out along each arm
        int jewel = withAlpha(brighten(color, 1.4f), 192);
        // The corner arms start at bx1-2 and are 10 pixels long, so an offset of 12 puts each
        // jewel at x=bx1+10. That is two pixels past the arm's end and one row further out,
        // mirrored for each arm.
        int jd = 12;
        fill(g, bx1 - 2 + jd, by1 - 3, bx1 - 1 + jd, by1 - 2, jewel);   // top-left arm tip
        fill(g, bx2 + 2 - jd, by1 - 3, bx2 + 3 - jd, by1 - 2, jewel);   // top-right
        fill(g, bx1 - 3, by1 - 2 + jd, bx1 - 2, by1 - 1 + jd, jewel);   // left-top
        fill(g, bx2 + 2, by1 - 2 + jd, bx2 + 3, by1 - 1 + jd, jewel);   // right-top
        fill(g, bx1 - 2 + jd, by2 + 2, bx1 - 1 + jd, by2 + 3, jewel);   // bottom-left
        fill(g, bx2 + 2 - jd, by2 + 2, bx2 + 3 - jd, by2 + 3, jewel);   // bottom-right
        fill(g, bx1 - 3, by2 + 2 - jd, bx1 - 2, by2 + 3 - jd, jewel);   // left-bottom
        fill(g, bx2 + 2, by2 + 2 - jd, bx2 + 3, by2 + 3 - jd, jewel);   // right-bottom

        // Strong top accent bar
        drawHeaderBar(g, bx1, by1, bx2, color, (int)(80 * pulse));
        // Bottom line
        drawBottomLine(g, bx1, by2, bx2, color, (int)(58 * pulse));
        // Side rail ticks
        drawSideTicks(g, bx1 - 2, by1, bx2 + 2, by2, color, 7, (int)(48 * pulse));

        // Traveling light on the border
        drawTravelingLight(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, color, time, 2200f);

        // Bright sparkles
        drawSparkles(g, bx1, by1, bx2, by2, brighten(color, 1.5f), 6, time, 2000f);
        // Inner glow
        drawInnerGlow(g, bx1, by1, bx2, by2, color, 4, (int)(14 * pulse));
    }

    // -----------------------------------------------------------------------------------
    // MYTHICAL — pulsating void/cosmic:
    //   Pulsating outer light, contrasting layered inner borders,
    //   aggressive corner rift shapes, void particles, side ticks, inner glow.
    // -----------------------------------------------------------------------------------
    private void drawMythicalTooltip(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color) {
        long time = System.currentTimeMillis();
        // voidPulse runs from 0 to 1 with a period of about 3142 ms. inversePulse runs from 1 down
        // to 0.5 as voidPulse rises, so the 88-alpha frame dims while the other layers brighten.
        float voidPulse = 0.5f + 0.5f * (float) Math.sin(time * 0.002);
        float inversePulse = 1.0f - (voidPulse * 0.5f);

        // Outer void light behind everything
        drawGlow(g, bx1, by1, bx2, by2, color, 5, (int)(34 * voidPulse));
        // When voidPulse is near 0, the alpha here reaches 0 and fill skips these pixels entirely.
        drawRect(g, bx1 - 3, by1 - 3, bx2 + 3, by2 + 3, withAlpha(color, (int)(40 * voidPulse)));

        // Layered frames for an abyssal depth using contrast opacities
        drawRect(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, withAlpha(color, (int)(88 * inversePulse)));
        drawRect(g, bx1 - 1, by1 - 1, bx2 + 1, by2 + 1, withAlpha(color, (int)(56 * voidPulse)));

        // Aggressive rift shards at outer corners using L-borders
        int rift = withAlpha(brighten(color, 1.3f), (int)(208 * voidPulse));
        drawCornerLs(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, rift, 8);
        
        // Add pointy diagonal spikes at the very tips
        int spike = withAlpha(color, (int)(160 * voidPulse));
        // drawCornerDiags replaces the alpha given here with its own fade, so only the RGB of
        // spike is used.
        drawCornerDiags(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, spike, 4);

        // Glowing endpoint stars
        int dc = withAlpha(brighten(color, 1.5f), (int)(224 * voidPulse));
        drawDiamond(g, bx1 - 2, by1 - 2, dc);
        drawDiamond(g, bx2 + 2, by1 - 2, dc);
        drawDiamond(g, bx1 - 2, by2 + 2, dc);
        drawDiamond(g, bx2 + 2, by2 + 2, dc);

        // Horizontal rift lines
        drawHeaderLine(g, bx1, by1 - 2, bx2, color, (int)(66 * voidPulse));
        drawBottomLine(g, bx1, by2 + 2, bx2, color, (int)(42 * voidPulse));

        // Floating void particles
        drawVoidParticles(g, bx1, by1, bx2, by2, color, 8, time);
        // Side accents
        drawSideTicks(g, bx1 - 2, by1, bx2 + 2, by2, color, 7, (int)(40 * voidPulse));
        // Near void core glow
        drawInnerGlow(g, bx1, by1, bx2, by2, color, 4, (int)(12 * voidPulse));
    }

    // -----------------------------------------------------------------------------------
    // SUPREME — flickering:
    //   Most intense effects — breathing glow, ember particles, corner ornaments,
    //   traveling light, vignette, layered frames, side ticks.
    // -----------------------------------------------------------------------------------
    private void drawSupremeTooltip(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color) {
        long time = System.currentTimeMillis();
        // Each sine ranges from -1 to 1, so their product does too, and flicker spans 0.4 to 1.0.
        // The two frequencies differ, so the pattern doesn't repeat evenly. At time 0 the first
        // sine is 0, giving 0.7.
        float flicker = 0.7f + 0.3f * (float) (Math.sin(time * 0.01) * Math.sin(time * 0.007 + 1.3));

        // Breathing outer glow — wide
        drawGlow(g, bx1, by1, bx2, by2, color, 6, (int)(40 * flicker));

        // Vignette darkening beside the side edges
        int vig = withAlpha(0, 48);
        // Each strip is 6 pixels wide and darkest at its outer edge, fading to fully transparent
        // where it meets the box.
        fillGradientH(g, bx1 - 6, by1 - 2, bx1, by2 + 2, vig, 0);
        fillGradientH(g, bx2, by1 - 2, bx2 + 6, by2 + 2, 0, vig);

        // Thick layered frames — outer faint, inner solid
        int outerA = (int)(flicker * 96);
        int innerA = (int)(flicker * 136);
        drawRect(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, withAlpha(brighten(color, 0.6f), outerA));
        drawRect(g, bx1 - 1, by1 - 1, bx2 + 1, by2 + 1, withAlpha(color, innerA));

        // Bold L-bracket ornaments + diamond caps
        int sc = withAlpha(brighten(color, 1.3f), (int)(flicker * 224));
        // The corner arms and the diagonal spikes share a colour, but the diagonals rebuild the
        // alpha themselves.
        drawCornerLs(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, sc, 12);
        drawCornerDiags(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, sc, 6);
        int tip = withAlpha(brighten(color, 1.6f), 255);
        drawDiamond(g, bx1 - 2, by1 - 2, tip);
        drawDiamond(g, bx2 + 2, by1 - 2, tip);
        drawDiamond(g, bx1 - 2, by2 + 2, tip);
        drawDiamond(g, bx2 + 2, by2 + 2, tip);

        // Header bar
        drawHeaderBar(g, bx1, by1, bx2, color, (int)(98 * flicker));
        // Gradient bottom line
        drawBottomLine(g, bx1, by2, bx2, color, (int)(68 * flicker));
        // Side ticks
        drawSideTicks(g, bx1 - 2, by1, bx2 + 2, by2, color, 6, (int)(56 * flicker));

        // Rising ember particles
        drawEmberParticles(g, bx1, by1, bx2, by2, color, 10, time);

        // Traveling spark
        drawTravelingLight(g, bx1 - 2, by1 - 2, bx2 + 2, by2 + 2, color, time, 1400f);

        // Inner glow
        drawInnerGlow(g, bx1, by1, bx2, by2, color, 5, (int)(20 * flicker));
    }

    // -----------------------------------------------------------------------------------
    // HOTBAR item borders
    // -----------------------------------------------------------------------------------

    @SubscribeEvent
    public void onRenderHotbar(RenderGuiLayerEvent.Post event) {
        // This runs only after the vanilla hotbar layer has drawn; every other GUI layer passes
        // straight through.
        if (!event.getName().equals(VanillaGuiLayers.HOTBAR)) return;
        if (!RarityConfig.areCustomBordersEnabled()) return;

        Minecraft mc = Minecraft.getInstance();
        // With no player, or with the GUI hidden, there is no hotbar to decorate.
        if (mc.player == null || mc.options.hideGui) return;

        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();

        // Hotbar layout constants
        int half = 91;
        // slotX0 insets each item 3 pixels from its slot's left edge; slotY lifts the item row 3
        // pixels above the bottom of the screen.
        int slotX0 = 3, slotY = 3;

        // Ensure effects render above item/background sprites
        g.nextStratum();
        g.pose().pushMatrix();

        // Inventory indices 0 to 8 are the nine hotbar slots, drawn left to right.
        for (int i = 0; i < 9; i++) {
            ItemStack hotbarStack = mc.player.getInventory().getItem(i);
            if (hotbarStack.isEmpty()) continue;

            ItemRarityTier rarity = RarityManager.getRarityForDisplay(hotbarStack);
            if (rarity == null || rarity == ItemRarityTier.COMMON) continue;

            // Slots are 20 pixels apart, starting 91 pixels left of screen centre. For example,
            // with a scaled width of 480, slot 2 is at 240-91+40+3=192, and y is always the scaled
            // height minus 19.
            int x = sw / 2 - half + i * 20 + slotX0;
            int y = sh - 16 - slotY;

            drawHotbarSlotBorder(g, x, y, rarity);
        }

        g.pose().popMatrix();
    }

    private void drawHotbarSlotBorder(GuiGraphics g, int x, int y, ItemRarityTier rarity) {
        if (!RarityConfig.areAnimatedBordersEnabled()) {
            // The corner pixels are drawn in every border mode except "STATIC".
            drawSimpleSlotBorder(g, x, y, rarity, !"STATIC".equals(RarityConfig.getBorderRenderMode()));
            return;
        }

        int color = getBorderColor(rarity);
        // The 16-pixel item square gets an 18×18 ring one pixel outside it, drawn by each case
        // below.
        int s = 16;
        long time = System.currentTimeMillis();
        // Pulse only for tiers with an animated border
        boolean animated = rarity.hasAnimatedBorder();
        // For tiers with an animated border, the pulse runs from 0.7 to 1.0 with a period of about
        // 1571 ms; all other tiers stay at 1. MYTHICAL and SUPREME ignore this and use their own
        // waves.
        float pulse = animated ? (0.85f + 0.15f * (float) Math.sin(time * 0.004)) : 1.0f;

        switch (rarity) {
            case UNCOMMON -> {
                // Soft outer border
                int bc = withAlpha(color, 128);
                drawRect(g, x - 1, y - 1, x + s + 1, y + s + 1, bc);
            }
            case RARE -> {
                // Border with bright corners
                int bc = withAlpha(color, 144);
                drawRect(g, x - 1, y - 1, x + s + 1, y + s + 1, bc);
                // Bright corner pixels
                int cc = withAlpha(brighten(color, 1.3f), 204);
                // Four single pixels, one on each corner of the 18×18 ring.
                fill(g, x - 1, y - 1, x, y, cc);
                fill(g, x + s, y - 1, x + s + 1, y, cc);
                fill(g, x - 1, y + s, x, y + s + 1, cc);
                fill(g, x + s, y + s, x + s + 1, y + s + 1, cc);
            }
            case EPIC -> {
                // Pulsating border
                int a = (int)(160 * pulse);
                int bc = withAlpha(color, a);
                drawRect(g, x - 1, y - 1, x + s + 1, y + s + 1, bc);
                // Bright corners
                int cc = withAlpha(brighten(color, 1.2f), (int)(208 * pulse));
                drawCornerLs(g, x - 1, y - 1, x + s + 1, y + s + 1, cc, 3);
            }
            case LEGENDARY -> {
                // Glowing border
                int a = (int)(170 * pulse);
                int bc = withAlpha(color, a);
                drawRect(g, x - 1, y - 1, x + s + 1, y + s + 1, bc);
                // Bright corner ornaments
                int cc = withAlpha(brighten(color, 1.3f), (int)(224 * pulse));
                drawCornerLs(g, x - 1, y - 1, x + s + 1, y + s + 1, cc, 4);
                // Soft outer glow
                int gc = withAlpha(color, (int)(24 * pulse));
                // A second ring, 20×20, one pixel further out, with its sides kept off its top and
                // bottom rows.
                fill(g, x - 2, y - 2, x + s + 2, y - 1, gc);
                fill(g, x - 2, y + s + 1, x + s + 2, y + s + 2, gc);
                fill(g, x - 2, y - 1, x - 1, y + s + 1, gc);
                fill(g, x + s + 1, y - 1, x + s + 2, y + s + 1, gc);
                // Sparkle pixel
                drawSlotSparkle(g, x - 1, y - 1, s + 2, color, time, 1800f);
            }
            case MYTHICAL -> {
                // Pulsating inner border + void glow
                float vp = 0.5f + 0.5f * (float) Math.sin(time * 0.002);
                // vp runs from 0 to 1, so at its low point the ring, arms and glow all reach alpha
                // 0 and fill skips them.
                int a = (int)(165 * vp);
                int bc = withAlpha(color, a);
                drawRect(g, x - 1, y - 1, x + s + 1, y + s + 1, bc);
                // Tiny corner extensions
                drawCornerLs(g, x - 1, y - 1, x + s + 1, y + s + 1, withAlpha(color, (int)(192 * vp)), 4);
                // Void edge glow
                int gc = withAlpha(color, (int)(20 * vp));
                fill(g, x - 2, y - 2, x + s + 2, y - 1, gc);
                fill(g, x - 2, y + s + 1, x + s + 2, y + s + 2, gc);
                fill(g, x - 2, y - 1, x - 1, y + s + 1, gc);
                fill(g, x + s + 1, y - 1, x + s + 2, y + s + 1, gc);
            }
            case SUPREME -> {
                // Bold breathing border
                float fl = 0.7f + 0.3f * (float) (Math.sin(time * 0.01) * Math.sin(time * 0.007 + 1.3));
                // This uses the same flicker formula as the SUPREME tooltip, so the ring alpha
                // runs from about 74 to 187.
                int a = (int)(187 * fl);
                int bc = withAlpha(color, a);
                drawRect(g, x - 1, y - 1, x + s + 1, y + s + 1, bc);
                // Bright corner ornaments
                int cc = withAlpha(brighten(color, 1.3f), (int)(238 * fl));
                drawCornerLs(g, x - 1, y - 1, x + s + 1, y + s + 1, cc, 5);
                // Outer glow
                int innerGlow = withAlpha(color, (int)(32 * fl));
                int outerGlow = withAlpha(color, (int)(12 * fl));
                fill(g, x - 2, y - 2, x + s + 2, y - 1, innerGlow);
                fill(g, x - 2, y + s + 1, x + s + 2, y + s + 2, innerGlow);
                fill(g, x - 2, y - 1, x - 1, y + s + 1, innerGlow);
                fill(g, x + s + 1, y - 1, x + s + 2, y + s + 1, innerGlow);
                // Wider outer
                fill(g, x - 3, y - 3, x + s + 3, y - 2, outerGlow);
                // The outermost 22×22 ring is fainter than the 20×20 ring inside it, giving a
                // two-step falloff.
                fill(g, x - 3, y + s + 2, x + s + 3, y + s + 3, outerGlow);
                fill(g, x - 3, y - 2, x - 2, y + s + 2, outerGlow);
                fill(g, x + s + 2, y - 2, x + s + 3, y + s + 2, outerGlow);
                // Sparkle
                drawSlotSparkle(g, x - 1, y - 1, s + 2, color, time, 1200f);
            }
        }
    }

    // -----------------------------------------------------------------------------------
    // INVENTORY / CONTAINER slot borders
    // -----------------------------------------------------------------------------------

    @SubscribeEvent
    public void onDrawForeground(ContainerScreenEvent.Render.Foreground event) {
        // Only the custom-borders switch is checked here; the border render mode still decides
        // whether corners are drawn.
        if (!RarityConfig.areCustomBordersEnabled()) return;

        AbstractContainerScreen<?> screen = event.getContainerScreen();
        GuiGraphics g = event.getGuiGraphics();

        // Slot x and y are passed unchanged, so the border is drawn in the coordinate space the
        // foreground event provides.
        for (Slot slot : screen.getMenu().slots) {
            if (!slot.hasItem()) continue;
            ItemRarityTier rarity = RarityManager.getRarityForDisplay(slot.getItem());
            if (rarity == null || rarity == ItemRarityTier.COMMON) continue;
            drawInventorySlotBorder(g, slot.x, slot.y, rarity);
        }
    }

    /**
     * This colour comes from getBorderColor, so it animates when animation is enabled, but
     * container slots get no pulse or sparkle.
     */
    private void drawInventorySlotBorder(GuiGraphics g, int x, int y, ItemRarityTier rarity) {
        int color = getBorderColor(rarity);
        int s = 16;

        // Define per-rarity effects
        int alpha;
        // One fixed ring alpha per tier. MYTHICAL's 165 sits just below LEGENDARY's 170.
        switch (rarity) {
            case UNCOMMON -> { alpha = 112; }
            case RARE -> { alpha = 133; }
            case EPIC -> { alpha = 149; }
            case LEGENDARY -> { alpha = 170; }
            case MYTHICAL -> { alpha = 165; }
            case SUPREME -> { alpha = 187; }
            default -> { alpha = 112; }
        }

        int bc = withAlpha(color, alpha);
        drawRect(g, x - 1, y - 1, x + s + 1, y + s + 1, bc);
        // Extra corner brightness for higher rarity
        if (!"STATIC".equals(RarityConfig.getBorderRenderMode())) {
            // Comparing ordinals relies on the enum's order: RARE and every tier declared after it
            // get corners. Their alpha is the ring alpha plus 48, capped at 255, so SUPREME gets
            // 235.
            if (rarity.ordinal() >= ItemRarityTier.RARE.ordinal()) {
                int cc = withAlpha(brighten(color, 1.3f), Math.min(alpha + 48, 255));
                fill(g, x - 1, y - 1, x, y, cc);
                fill(g, x + s, y - 1, x + s + 1, y, cc);
                fill(g, x - 1, y + s, x, y + s + 1, cc);
                fill(g, x + s, y + s, x + s + 1, y + s + 1, cc);
            }
        }
    }

    // -----------------------------------------------------------------------------------
    // Simple static fallback borders
    // -----------------------------------------------------------------------------------

    private void drawSimpleTooltip(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color) {
        // Clean single-color border, no glow
        drawRect(g, bx1 - 1, by1 - 1, bx2 + 1, by2 + 1, withAlpha(color, 112));
        // Corner ticks
        drawCornerLs(g, bx1 - 1, by1 - 1, bx2 + 1, by2 + 1, withAlpha(brighten(color, 1.2f), 176), 5);
        // This is the same header line UNCOMMON draws, so the simple frame keeps a top accent.
        drawHeaderLine(g, bx1 + 2, by1 - 2, bx2 - 2, color, 53);
    }

    private void drawSimpleSlotBorder(GuiGraphics g, int x, int y, ItemRarityTier rarity, boolean corners) {
        // This always uses the static colour, even though getBorderColor would also return it
        // while animation is off.
        int color = rarity.getBorderColor();
        int s = 16;
        // LEGENDARY and every tier declared after it use 170; lower tiers use 133.
        int alpha = rarity.ordinal() >= ItemRarityTier.LEGENDARY.ordinal() ? 170 : 133;
        drawRect(g, x - 1, y - 1, x + s + 1, y + s + 1, withAlpha(color, alpha));
        if (corners && rarity.ordinal() >= ItemRarityTier.RARE.ordinal()) {
            int cc = withAlpha(brighten(color, 1.25f), 192);
            fill(g, x - 1, y - 1, x, y, cc);
            fill(g, x + s, y - 1, x + s + 1, y, cc);
            fill(g, x - 1, y + s, x, y + s + 1, cc);
            fill(g, x + s, y + s, x + s + 1, y + s + 1, cc);
        }
    }

    // -----------------------------------------------------------------------------------
    // Drawing primitives
    // -----------------------------------------------------------------------------------

    private void drawGlow(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color, int radius, int alpha) {
        // Each side strip is radius pixels deep, fading from transparent at its outer edge to the
        // given alpha at the box edge. The top and bottom strips run into the corner squares,
        // which then also receive a flat half-alpha fill.
        int near = withAlpha(color, alpha);
        int far  = withAlpha(color, 0);
        // Four sides fading outward
        fillGradientV(g, bx1 - radius, by1 - radius, bx2 + radius, by1,          far, near);
        fillGradientV(g, bx1 - radius, by2,          bx2 + radius, by2 + radius, near, far);
        fillGradientH(g, bx1 - radius, by1,  bx1,         by2,         far, near);
        fillGradientH(g, bx2,          by1,  bx2 + radius, by2,         near, far);
        // Corner pixel softening
        int ca = alpha / 2;
        int cc = withAlpha(color, ca);
        fill(g, bx1 - radius, by1 - radius, bx1, by1, cc);
        fill(g, bx2, by1 - radius, bx2 + radius, by1, cc);
        fill(g, bx1 - radius, by2, bx1, by2 + radius, cc);
        fill(g, bx2, by2, bx2 + radius, by2 + radius, cc);
    }

    /**
     * This draws a one-pixel outline inside the half-open box from (x1,y1) to (x2,y2). The side
     * columns leave out the top and bottom rows, so no pixel is painted twice and translucent
     * colours stay even.
     */
    private void drawRect(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        fill(g, x1, y1, x2, y1 + 1, color); // top
        fill(g, x1, y2 - 1, x2, y2, color); // bottom
        fill(g, x1, y1 + 1, x1 + 1, y2 - 1, color); // left
        fill(g, x2 - 1, y1 + 1, x2, y2 - 1, color); // right
    }

    /**
     * Each corner gets a horizontal arm pixels long on its edge row, and a vertical piece that
     * starts one row in so the corner pixel is drawn once. Arm 4 gives 4 pixels across and 3 more
     * down.
     */
    private void drawCornerLs(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int arm) {
        // Top-left
        fill(g, x1, y1,   x1 + arm, y1 + 1, color);
        fill(g, x1, y1 + 1, x1 + 1, y1 + arm, color);
        // Top-right
        fill(g, x2 - arm, y1, x2, y1 + 1, color);
        fill(g, x2 - 1, y1 + 1, x2, y1 + arm, color);
        // Bottom-left
        fill(g, x1, y2 - 1,   x1 + arm, y2, color);
        fill(g, x1, y2 - arm, x1 + 1, y2 - 1, color);
        // Bottom-right
        fill(g, x2 - arm, y2 - 1, x2, y2, color);
        fill(g, x2 - 1, y2 - arm, x2, y2 - 1, color);
    }

    /**
     * Five pixels in a plus shape, centred on (cx, cy).
     */
    private void drawDiamond(GuiGraphics g, int cx, int cy, int color) {
        // 3×3 diamond shape
        fill(g, cx,     cy - 1, cx + 1, cy,     color);
        fill(g, cx - 1, cy,     cx + 2, cy + 1, color);
        fill(g, cx,     cy + 1, cx + 1, cy + 2, color);
    }

    /**
     * Step i has alpha 255·(1 − i/len) and replaces any alpha in color. With len 4 the steps get
     * 191, 127, 63 and 0, and fill skips the last one.
     */
    private void drawCornerDiags(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int len) {
        for (int i = 1; i <= len; i++) {
            int a = Math.max(0, (int)(255 * (1f - (float)i / len)));
            int c = withAlpha(color, a);
            fill(g, x1 + i, y1 + i, x1 + i + 1, y1 + i + 1, c);
            fill(g, x2 - i - 1, y1 + i, x2 - i, y1 + i + 1, c);
            fill(g, x1 + i, y2 - i - 1, x1 + i + 1, y2 - i, c);
            fill(g, x2 - i - 1, y2 - i - 1, x2 - i, y2 - i, c);
        }
    }

    /**
     * The midpoint uses integer division, for example (88+172)/2 = 130. Both halves are one row
     * high and brightest at the middle.
     */
    private void drawHeaderLine(GuiGraphics g, int x1, int y, int x2, int color, int alpha) {
        int mid = (x1 + x2) / 2;
        int c = withAlpha(color, alpha);
        int t = withAlpha(color, 0);
        fillGradientH(g, x1,  y, mid, y + 1, t, c);
        fillGradientH(g, mid, y, x2,  y + 1, c, t);
    }

    /**
     * The line sits 2 rows above y1. Below it, a 5-row wash starts at a quarter of the alpha and
     * fades downward, inset 4 pixels on each side.
     */
    private void drawHeaderBar(GuiGraphics g, int x1, int y1, int x2, int color, int alpha) {
        drawHeaderLine(g, x1, y1 - 2, x2, color, alpha);
        int glowA = alpha / 4;
        int c = withAlpha(color, glowA);
        int t = withAlpha(color, 0);
        fillGradientV(g, x1 + 4, y1 - 1, x2 - 4, y1 + 4, c, t);
    }

    /**
     * This is the header line on another row; nothing differs but the y it is given.
     */
    private void drawBottomLine(GuiGraphics g, int x1, int y, int x2, int color, int alpha) {
        drawHeaderLine(g, x1, y, x2, color, alpha);
    }

    /**
     * Ticks start 8 rows below y1 and stop before y2-8, so a box 16 or fewer rows high gets none.
     * For example, y1=0, y2=40 and gap 8 give ticks at 8, 16 and 24.
     */
    private void drawSideTicks(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int gap, int alpha) {
        int tc = withAlpha(color, alpha);
        int margin = 8;
        for (int ty = y1 + margin; ty < y2 - margin; ty += gap) {
            fill(g, x1 - 1, ty, x1, ty + 1, tc);
            fill(g, x2, ty, x2 + 1, ty + 1, tc);
        }
    }

    /**
     * Each sparkle's phase is offset by i times the golden-ratio fraction and advances by one full
     * loop every period milliseconds. Its position is a point on a Lissajous-style curve around
     * the box centre, clamped to 2–98% of the box.
     */
    private void drawSparkles(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color, int count, long time, float period) {
        for (int i = 0; i < count; i++) {
            float phase = (float)((i * 0.618033988749895 + time / period) % 1.0);
            // Deterministic scatter using golden ratio distribution
            float px = (float)(Math.sin(phase * Math.PI * 2 + i * 2.4) * 0.42 + 0.5);
            float py = (float)(Math.cos(phase * Math.PI * 2 + i * 1.84) * 0.42 + 0.5);
            // Clamp inside the box
            px = Math.max(0.02f, Math.min(0.98f, px));
            py = Math.max(0.02f, Math.min(0.98f, py));
            int sx = bx1 + (int)(px * (bx2 - bx1));
            int sy = by1 + (int)(py * (by2 - by1));
            float pulse = (float)(Math.sin(time * 0.004 + i * 1.8) * 0.5 + 0.5);
            // Alpha ranges from 24 to 109 on a separate wave of about 1571 ms. Above 0.7 the pulse
            // adds a four-pixel cross at a third of the alpha; at peak that is 109 and 36.
            int alpha = (int)(24 + pulse * 85);
            fill(g, sx, sy, sx + 1, sy + 1, withAlpha(color, alpha));
            if (pulse > 0.7f) {
                // Tiny cross flare
                int dim = withAlpha(color, alpha / 3);
                fill(g, sx - 1, sy, sx, sy + 1,     dim);
                fill(g, sx + 1, sy, sx + 2, sy + 1,  dim);
                fill(g, sx, sy - 1, sx + 1, sy,       dim);
                fill(g, sx, sy + 1, sx + 1, sy + 2,   dim);
            }
        }
    }

    /** Bright particle with a short trail traveling around the tooltip border. */
    private void drawTravelingLight(GuiGraphics g, int x1, int y1, int x2, int y2, int baseColor, long time, float period) {
        // The perimeter is measured on the frame passed in. For example, a 100×40 frame gives 280,
        // so the dot moves about 0.13 pixels per millisecond at a 2200 ms lap.
        int perimeter = 2 * ((x2 - x1) + (y2 - y1));
        // The period is the time of one full lap in milliseconds. Casting it to long for the modulo
        // drops any fraction, and progress always stays in [0, 1).
        float progress = (time % (long)period) / period;
        int traveled = (int)(progress * perimeter);
        int w = x2 - x1;
        int h = y2 - y1;

        // Draw primary dot + fading trail
        for (int t = 0; t < 2; t++) {
            // t=0 is the head and t=1 is a trail dot 3 pixels behind it. Adding perimeter before
            // the modulo keeps the distance non-negative, so with traveled=1 the trail lands at
            // 278.
            int dist = (traveled - t * 3 + perimeter) % perimeter;
            int px, py;
            // Distance is mapped clockwise: along the top left to right, down the right column,
            // along the bottom right to left, then up the left column.
            if (dist < w)              { px = x1 + dist; py = y1; }
            else if (dist < w + h)     { px = x2 - 1; py = y1 + (dist - w); }
            else if (dist < 2*w + h)   { px = x2 - 1 - (dist - w - h); py = y2 - 1; }
            else                       { px = x1; py = y2 - 1 - (dist - 2*w - h); }
            // The head is brighter and more opaque (alpha 224, brightened 1.6×) than the trail dot
            // (alpha 80, brightened 1.2×).
            int alpha = t == 0 ? 224 : 80;
            int c = withAlpha(brighten(baseColor, t == 0 ? 1.6f : 1.2f), alpha);
            fill(g, px, py, px + 1, py + 1, c);
        }
    }

    /** Single slow sparkle traveling around a hotbar slot border. */
    private void drawSlotSparkle(GuiGraphics g, int x, int y, int size, int color, long time, float period) {
        // The ring is square, so its perimeter is four sides. For an 18-pixel ring and an 1800 ms
        // period, the spark moves one step every 25 ms.
        int perimeter = 4 * size;
        float progress = (time % (long)period) / period;
        int dist = (int)(progress * perimeter);
        int px, py;
        if (dist < size)           { px = x + dist; py = y; }
        else if (dist < 2*size)    { px = x + size - 1; py = y + (dist - size); }
        else if (dist < 3*size)    { px = x + size - 1 - (dist - 2*size); py = y + size - 1; }
        else                       { px = x; py = y + size - 1 - (dist - 3*size); }
        int c = withAlpha(brighten(color, 1.8f), 221);
        fill(g, px, py, px + 1, py + 1, c);
    }

    /** Mythical void particles — motes floating around the interior. */
    private void drawVoidParticles(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color, int count, long time) {
        int bright = brighten(color, 1.4f);
        for (int i = 0; i < count; i++) {
            // The phase advances 0.0006 per millisecond, one loop about every 1667 ms. Each mote
            // keeps its own offset and curve shape through i.
            float phase = (float)((i * 0.618 + time * 0.0006) % 1.0);
            float px = (float)(Math.sin(phase * Math.PI * 2 + i * 2.7) * 0.44 + 0.5);
            float py = (float)(Math.cos(phase * Math.PI * 2 + i * 1.6) * 0.44 + 0.5);
            px = Math.max(0.03f, Math.min(0.97f, px));
            py = Math.max(0.03f, Math.min(0.97f, py));
            int sx = bx1 + (int)(px * (bx2 - bx1));
            int sy = by1 + (int)(py * (by2 - by1));
            float pulse = (float)(Math.sin(time * 0.003 + i * 2.1) * 0.5 + 0.5);
            int alpha = (int)(32 + pulse * 96);
            fill(g, sx, sy, sx + 1, sy + 1, withAlpha(bright, alpha));
            // Faint trail
            float trailPhase = (float)((i * 0.618 + (time - 100) * 0.0006) % 1.0);
            float tx = (float)(Math.sin(trailPhase * Math.PI * 2 + i * 2.7) * 0.44 + 0.5);
            float ty = (float)(Math.cos(trailPhase * Math.PI * 2 + i * 1.6) * 0.44 + 0.5);
            tx = Math.max(0.03f, Math.min(0.97f, tx));
            ty = Math.max(0.03f, Math.min(0.97f, ty));
            int tsx = bx1 + (int)(tx * (bx2 - bx1));
            int tsy = by1 + (int)(ty * (by2 - by1));
            fill(g, tsx, tsy, tsx + 1, tsy + 1, withAlpha(bright, alpha / 3));
        }
    }

    /** Supreme ember particles — warm fire motes rising from bottom. */
    private void drawEmberParticles(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color, int count, long time) {
        int bright = brighten(color, 1.5f);
        int boxW = bx2 - bx1;
        int boxH = by2 - by1;
        for (int i = 0; i < count; i++) {
            // Each ember has its own lifetime, 2200 ms plus 70 ms per index, and a start offset of
            // 317 ms per index, so they don't rise in step.
            float cycle = 2200 + i * 70;
            float phase = ((time + i * 317) % (long)cycle) / cycle;
            float drift = (float)Math.sin(phase * Math.PI * 3 + i * 1.7) * 0.15f;
            // The fractional golden-ratio steps spread embers across the width; index 1 sits at
            // 0.618 and index 2 at 0.236 before the sideways drift is added.
            float baseX = (i * 0.618f) % 1.0f;
            float px = Math.max(0.05f, Math.min(0.95f, baseX + drift));
            // Particles rise from bottom
            float py = 1.0f - phase;
            int sx = bx1 + (int)(px * boxW);
            int sy = by1 + (int)(py * boxH);
            // Intensity is sin(phase·π), so each ember fades in and out and peaks halfway up.
            // Alpha spans 21 to 101.
            float intensity = (float)Math.sin(phase * Math.PI);
            int alpha = (int)(21 + intensity * 80);
            fill(g, sx, sy, sx + 1, sy + 1, withAlpha(bright, alpha));
            // Hot core when young
            if (phase < 0.3f && intensity > 0.4f) {
                // Both conditions hold only for phase between about 0.13 and 0.3, early in the
                // ember's rise.
                int hot = withAlpha(0xFFFF88, (int)(intensity * 64));
                fill(g, sx, sy, sx + 1, sy + 1, hot);
            }
        }
    }

    /** Inner glow on the edges of the tooltip for a magical depth effect. */
    private void drawInnerGlow(GuiGraphics g, int bx1, int by1, int bx2, int by2, int color, int depth, int alpha) {
        // Each strip runs from the given alpha at the box edge to transparent depth pixels inside
        // it. The top and bottom strips are inset one column at each end, and the side strips one
        // row.
        int c = withAlpha(color, alpha);
        int t = withAlpha(color, 0);
        // Inner edge fades inward
        fillGradientV(g, bx1 + 1, by1,         bx2 - 1, by1 + depth, c, t); // top
        fillGradientV(g, bx1 + 1, by2 - depth, bx2 - 1, by2,         t, c); // bottom
        fillGradientH(g, bx1,     by1 + 1, bx1 + depth, by2 - 1, c, t);     // left
        fillGradientH(g, bx2 - depth, by1 + 1, bx2, by2 - 1, t, c);          // right
    }

    // -----------------------------------------------------------------------------------
    // Low-level helpers
    // -----------------------------------------------------------------------------------

    private void fill(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // The alpha byte can only be 0 to 255, so this skips fully transparent colours. The next
        // check skips empty or inverted rectangles.
        if (((color >> 24) & 255) <= 0) return;
        if (x1 < x2 && y1 < y2) {
            g.fill(x1, y1, x2, y2, color);
        }
    }

    /**
     * Only empty rectangles are skipped here; the vertical blend is left to
     * GuiGraphics.fillGradient.
     */
    private void fillGradientV(GuiGraphics g, int x1, int y1, int x2, int y2, int top, int bottom) {
        if (x1 < x2 && y1 < y2) {
            g.fillGradient(x1, y1, x2, y2, top, bottom);
        }
    }

    /**
     * A horizontal gradient is built one column at a time. t runs from 0 at the first column to 1
     * at the last, so width 5 gives 0, 0.25, 0.5, 0.75 and 1. Width 1 uses the left colour.
     */
    private void fillGradientH(GuiGraphics g, int x1, int y1, int x2, int y2, int left, int right) {
        if (x1 >= x2 || y1 >= y2) return;
        int width = x2 - x1;
        for (int x = x1; x < x2; x++) {
            float t = width <= 1 ? 0.0f : (float)(x - x1) / (width - 1);
            fill(g, x, y1, x + 1, y2, lerpColor(left, right, t));
        }
    }

    /**
     * The alpha is clamped to 0–255 and replaces the top byte, keeping the RGB. For example, 300
     * becomes 255 and -5 becomes 0.
     */
    private int withAlpha(int color, int alpha) {
        int a = Math.max(0, Math.min(alpha, 255));
        return (a << 24) | (color & 0xFFFFFF);
    }

    /**
     * Each RGB channel is scaled and clamped while the alpha byte is kept, so a factor below 1
     * darkens. For example, a channel of 200 at 1.3 would be 260 and is capped at 255.
     */
    private int brighten(int color, float factor) {
        int r = Math.min(255, Math.max(0, (int)(((color >> 16) & 0xFF) * factor)));
        int g = Math.min(255, Math.max(0, (int)(((color >> 8) & 0xFF) * factor)));
        int b = Math.min(255, Math.max(0, (int)((color & 0xFF) * factor)));
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    private int adjustBrightness(int color, float factor) {
        return brighten(color, factor);
    }

    /**
     * All four channels, alpha included, are blended separately, with fractions truncated toward
     * zero.
     */
    private int lerpColor(int left, int right, float t) {
        int a = lerp((left >> 24) & 255, (right >> 24) & 255, t);
        int r = lerp((left >> 16) & 255, (right >> 16) & 255, t);
        int g = lerp((left >> 8) & 255, (right >> 8) & 255, t);
        int b = lerp(left & 255, right & 255, t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The result is clamped to a channel's range. For example, 0 to 48 at t=0.5 gives 24.
     */
    private int lerp(int from, int to, float t) {
        return Math.max(0, Math.min(255, (int)(from + (to - from) * t)));
    }
}
