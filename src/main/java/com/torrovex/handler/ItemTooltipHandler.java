package com.torrovex.handler;

import com.torrovex.config.RarityConfig;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.rarity.RarityManager;
import com.torrovex.utility.UtilityPerkManager;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Client-side tooltip decorator registered on the event bus; adds a rarity line, scaled attribute
 * bonuses, utility perks and custom lore to item tooltips.
 */
public class ItemTooltipHandler {
    
    /** Cached reference to whether SolsRelicSystem is loaded */
    private static Boolean solsRelicPresent = null;
    
    /**
     * Checks if SolsRelicSystem is installed.
     */
    private static boolean isSolsRelicPresent() {
        // Lazily resolved once and cached for the rest of the session; the mod list does not
        // change after loading, so repeated tooltip events skip the lookup.
        if (solsRelicPresent == null) {
            solsRelicPresent = ModList.get().isLoaded("solsrelicsystem");
        }
        return solsRelicPresent;
    }
    
    /**
     * Checks if rarity combat bonuses should be hidden (when SolsRelicSystem owns them).
     * Returns false if SolsRelicSystem is present but its DISABLE_RARITY_STAT_BONUSES is false
     * (ItemRarity should show bonuses), or true if SolsRelicSystem wants to handle bonuses.
     */
    private static boolean shouldHideRarityCombatBonuses() {
        if (!isSolsRelicPresent()) {
            return false;
        }
        try {
            // Reflection keeps SolsRelicSystem an optional dependency: no compile-time reference,
            // and the class is only touched after isLoaded confirmed the mod is present.
            Class<?> relicCfg = Class.forName("com.solsrelic.config.RelicConfig");
            Object cfgValue = relicCfg.getField("DISABLE_RARITY_STAT_BONUSES").get(null);
            // The returned value is the config flag itself, so true means hide and false means
            // show; any other field type falls through to hiding.
            if (cfgValue instanceof ModConfigSpec.BooleanValue bv) {
                // Show bonuses when DISABLE_RARITY_STAT_BONUSES is false
                return bv.get();
            }
            return true; // default: hide
        } catch (Exception e) {
            // Missing class, missing field or a config read before it is loaded all land here and
            // hide bonuses rather than risk showing them twice.
            return true; // default: hide if we can't check config
        }
    }
    
    /**
     * LOW priority lets handlers at normal priority populate the tooltip first, so these lines
     * land after their additions.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onItemTooltip(ItemTooltipEvent event) {
        if (!RarityConfig.ENABLED.get()) {
            return;
        }
        
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) {
            return;
        }
        
        // A null tier means the item is unidentified; it still gets a "???" line but no bonus
        // section.
        ItemRarityTier rarity = RarityManager.getRarityForDisplay(stack);
        
        List<Component> tooltip = event.getToolTip();
        
        // Show rarity line in tooltip
        if (RarityConfig.SHOW_RARITY_IN_TOOLTIP.get()) {
            if (rarity == null) {
                // Unidentified item - show as ???
                tooltip.add(1, createUnidentifiedLine());
            } else {
                // Index 1 places the rarity line directly under the item name, which sits at index
                // 0.
                tooltip.add(1, createRarityLine(rarity));
            }
        }
        
        // Show attribute bonuses
        // Hide for common items always
        // Hide when SolsRelicSystem handles combat bonuses
        // (unless it's a utility tool, which ItemRarity always handles)
        if (rarity != null && RarityConfig.SHOW_ATTRIBUTE_BONUSES.get()
                && rarity != ItemRarityTier.COMMON
                && (!shouldHideRarityCombatBonuses() || RarityConfig.isUtilityTool(stack))) {
            // Utility tools bypass the SolsRelicSystem check because their perks and bonuses are
            // always rendered here.
            addAttributeBonusLines(tooltip, stack, rarity);
            addUtilityPerkLines(tooltip, stack, rarity);
        }
        
        // Show custom lore
        RarityConfig.ItemAttributeConfig customAttrs = RarityManager.getCustomAttributes(stack);
        // Lore is shown regardless of rarity or identification, and also for COMMON items.
        if (customAttrs.customLore != null && !customAttrs.customLore.isEmpty()) {
            // Add empty line before lore
            tooltip.add(Component.literal(""));
            for (String loreLine : customAttrs.customLore) {
                tooltip.add(Component.literal(loreLine));
            }
        }
    }
    
    /**
     * Creates the rarity line for unidentified items: "Rarity: ???"
     * Shows "Rarity:" in gray and "???" in purple italic.
     */
    private Component createUnidentifiedLine() {
        MutableComponent result = Component.literal("§7Rarity: ");
        Style style = Style.EMPTY
                .withColor(TextColor.fromRgb(0xAA00AA))
                .withItalic(true);
        result.append(Component.literal("???").setStyle(style));
        return result;
    }
    
    /**
     * Creates the rarity line: "Rarity: Epic"
     * Uses chroma colors for chroma tiers when chroma text effects are enabled.
     */
    private Component createRarityLine(ItemRarityTier rarity) {
        MutableComponent result = Component.literal("§7Rarity: ");
        
        if (rarity.hasChroma() && RarityConfig.areChromaTextEffectsEnabled()) {
            // Apply chroma colors to the text
            result.append(createChromaText(rarity.getDisplayName(), rarity));
        } else {
            Style style = Style.EMPTY.withColor(rarity.getTextColor());
            result.append(Component.literal(rarity.getDisplayName()).setStyle(style));
        }
        
        return result;
    }
    
    /**
     * Adds all attribute bonuses to the tooltip.
     */
    private void addAttributeBonusLines(List<Component> tooltip, ItemStack stack, ItemRarityTier rarity) {
        // The multiplier scales every configured base bonus; for example a base of 0.5 attack
        // damage at x1.30 shows as +0.7 after one-decimal rounding of 0.65.
        double multiplier = RarityManager.getAttributeMultiplier(rarity);
        RarityConfig.ItemAttributeConfig attrs = RarityManager.getCustomAttributes(stack);
        
        // Check if there are any stat bonuses to show
        if (!attrs.hasAnyBonus()) {
            // No blank line or header is emitted when there is nothing to list.
            return;
        }
        
        // Add empty line before bonuses
        tooltip.add(Component.literal(""));
        
        // Header with decorative style: « Epic Bonus » (x1.30)
        if (rarity.hasChroma() && RarityConfig.areChromaTextEffectsEnabled()) {
            MutableComponent header = Component.literal("");
            header.append(Component.literal("« ").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFAA00)).withBold(true)));
            header.append(createChromaText(rarity.getDisplayName() + " Bonus", rarity));
            header.append(Component.literal(" » ").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFAA00)).withBold(true)));
            // The chroma header shows one decimal and the plain header two, so 1.25 reads as x1.3
            // in chroma tiers but x1.25 otherwise.
            String multStr = String.format("(x%.1f)", multiplier);
            header.append(Component.literal(multStr).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)).withBold(true)));
            tooltip.add(header);
        } else {
            MutableComponent header = Component.literal("");
            int tierColor = rarity.getTextColor().getValue();
            header.append(Component.literal("« ").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xAAAAAA))));
            header.append(Component.literal(rarity.getDisplayName() + " Bonus")
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(tierColor))));
            header.append(Component.literal(" » ").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xAAAAAA))));
            String multStr = String.format("(x%.2f)", multiplier);
            header.append(Component.literal(multStr).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
            tooltip.add(header);
        }
        
        // Get total bonuses for color calculation
        int bonusCount = 0;
        if (attrs.attackDamageBonus > 0) bonusCount++;
        if (attrs.attackSpeedBonus > 0) bonusCount++;
        if (attrs.armorBonus > 0) bonusCount++;
        if (attrs.armorToughnessBonus > 0) bonusCount++;
        if (attrs.maxHealthBonus > 0) bonusCount++;
        if (attrs.movementSpeedBonus > 0) bonusCount++;
        if (attrs.knockbackResistanceBonus > 0) bonusCount++;
        if (attrs.luckBonus > 0) bonusCount++;
        if (attrs.miningSpeedBonus > 0) bonusCount++;
        
        // Render each bonus as a line with color gradient
        int bonusIndex = 0;
        
        // Order here fixes both the display order and each line's gradient position; bonusIndex
        // only advances for lines actually shown.
        if (attrs.attackDamageBonus > 0) {
            double finalBonus = attrs.attackDamageBonus * multiplier;
            tooltip.add(createBonusLine("⚔", "Attack Damage", finalBonus, false, rarity, bonusIndex++, bonusCount));
        }
        if (attrs.attackSpeedBonus > 0) {
            double finalBonus = attrs.attackSpeedBonus * multiplier;
            tooltip.add(createBonusLine("⚡", "Attack Speed", finalBonus, false, rarity, bonusIndex++, bonusCount));
        }
        if (attrs.armorBonus > 0) {
            double finalBonus = attrs.armorBonus * multiplier;
            tooltip.add(createBonusLine("⛨", "Armor", finalBonus, false, rarity, bonusIndex++, bonusCount));
        }
        if (attrs.armorToughnessBonus > 0) {
            double finalBonus = attrs.armorToughnessBonus * multiplier;
            tooltip.add(createBonusLine("⛨", "Toughness", finalBonus, false, rarity, bonusIndex++, bonusCount));
        }
        if (attrs.maxHealthBonus > 0) {
            double finalBonus = attrs.maxHealthBonus * multiplier;
            tooltip.add(createBonusLine("❤", "Max Health", finalBonus, false, rarity, bonusIndex++, bonusCount));
        }
        if (attrs.movementSpeedBonus > 0) {
            // Movement speed, knockback resistance and mining speed are stored as fractions and
            // shown as percentages; 0.05 at x1.20 becomes +6.0%.
            double finalBonus = attrs.movementSpeedBonus * multiplier * 100;
            tooltip.add(createBonusLine("➤", "Speed", finalBonus, true, rarity, bonusIndex++, bonusCount));
        }
        if (attrs.knockbackResistanceBonus > 0) {
            double finalBonus = attrs.knockbackResistanceBonus * multiplier * 100;
            tooltip.add(createBonusLine("✈", "KB Resist", finalBonus, true, rarity, bonusIndex++, bonusCount));
        }
        if (attrs.luckBonus > 0) {
            double finalBonus = attrs.luckBonus * multiplier;
            tooltip.add(createBonusLine("☘", "Luck", finalBonus, false, rarity, bonusIndex++, bonusCount));
        }
        if (attrs.miningSpeedBonus > 0) {
            double finalBonus = attrs.miningSpeedBonus * multiplier * 100;
            tooltip.add(createBonusLine("⛏", "Mining Speed", finalBonus, true, rarity, bonusIndex++, bonusCount));
        }
    }
    
    /**
     * Creates a single bonus line with icon, value, and stat name.
     * Format: "  ⚔ +0.6 Attack Damage"
     */
    private Component createBonusLine(String icon, String statName, double value, boolean isPercent,
                                       ItemRarityTier rarity, int index, int total) {
        MutableComponent line = Component.literal("  ");
        
        // Get color based on chroma or static tier color
        int color;
        if (rarity.hasChroma() && RarityConfig.areChromaTextEffectsEnabled()) {
            // Each line takes one colour from the chroma sequence at its own position, so the
            // gradient runs down the list instead of across characters.
            color = rarity.getChromaColorForChar(index, total);
        } else {
            color = rarity.getTextColor().getValue();
        }
        Style statStyle = Style.EMPTY.withColor(TextColor.fromRgb(color));
        
        // Icon
        line.append(Component.literal(icon + " ").setStyle(statStyle));
        
        // Value with + sign and green color for the number
        String valueStr = isPercent 
            ? String.format("+%.1f%%", value)
            : String.format("+%.1f", value);
        // The value is always prefixed with "+", since only bonuses above zero reach this method.
        line.append(Component.literal(valueStr).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x55FF55))));
        
        // Stat name in gray
        line.append(Component.literal(" " + statName).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xAAAAAA))));
        
        return line;
    }
    
    /**
     * Adds utility perk lines to the tooltip for utility tools.
     */
    private void addUtilityPerkLines(List<Component> tooltip, ItemStack stack, ItemRarityTier rarity) {
        // Non-utility items leave without adding anything, even a blank separator.
        if (!RarityConfig.isUtilityTool(stack)) {
            return;
        }
        
        List<UtilityPerkManager.UtilityPerk> perks = UtilityPerkManager.getPerks(stack);
        if (perks.isEmpty()) {
            return;
        }
        
        tooltip.add(Component.literal(""));
        
        // Header with the title in the tier color
        MutableComponent header = Component.literal("");
        // The header uses the static tier colour even for chroma tiers; only the perk names follow
        // the gradient.
        int tierColor = rarity.getTextColor().getValue();
        header.append(Component.literal("[ ").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xAAAAAA))));
        header.append(Component.literal("Utility Perks").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(tierColor))));
        header.append(Component.literal(" ]").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xAAAAAA))));
        tooltip.add(header);
        
        int index = 0;
        for (UtilityPerkManager.UtilityPerk perk : perks) {
            int color;
            if (rarity.hasChroma() && RarityConfig.areChromaTextEffectsEnabled()) {
                // index only advances on the chroma branch, which is the only place it is read.
                color = rarity.getChromaColorForChar(index++, perks.size());
            } else {
                color = rarity.getTextColor().getValue();
            }
            
            MutableComponent line = Component.literal("  ");
            // Green tier number, colored perk name, gray description
            line.append(Component.literal(UtilityPerkManager.toRoman(perk.tier) + " ")
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x55FF55))));
            line.append(Component.literal(UtilityPerkManager.getDisplayName(perk.id) + ": ")
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(color))));
            line.append(Component.literal(UtilityPerkManager.getTooltipDescription(stack, perk))
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xAAAAAA))));
            tooltip.add(line);
        }
    }
    
    /**
     * Creates text with chroma colors, applying different colors to each character.
     */
    private Component createChromaText(String text, ItemRarityTier rarity) {
        MutableComponent result = Component.literal("");
        char[] chars = text.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
            // Colour depends on the position within the whole string, so the same text always
            // yields the same gradient, spread over its length.
            int color = rarity.getChromaColorForChar(i, chars.length);
            TextColor textColor = TextColor.fromRgb(color);
            // Every chroma character is bold, matching the chroma header.
            Style style = Style.EMPTY.withColor(textColor).withBold(true);
            result.append(Component.literal(String.valueOf(chars[i])).setStyle(style));
        }
        
        return result;
    }
}
