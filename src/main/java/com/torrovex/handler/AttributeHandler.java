package com.torrovex.handler;

import com.torrovex.ItemRarityMod;
import com.torrovex.config.RarityConfig;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.rarity.RarityManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Event handler that applies attribute modifiers based on item rarity.
 * Uses LivingEquipmentChangeEvent to detect equipment changes, and applies modifiers
 * on player login and respawn for everything already equipped.
 */
public class AttributeHandler {

    // Sol's Relic System integration — checks if relic config disables stat bonuses.
    // Defaults to TRUE (skip attribute handling) whenever the relic config can't be read.
    // Only returns false once the relic config is confirmed and stats are enabled.
    private static Boolean solsRelicPresent = null; // lazily checked

    /**
     * Cached after the first call, so whether the relic mod is loaded is read once per run; only
     * its config value is re-read on each call.
     */
    private static boolean shouldSkipForRelicSystem() {
        // Check if Sol's Relic System is loaded enough to let us check its config
        if (solsRelicPresent == null) {
            solsRelicPresent = ModList.get().isLoaded("solsrelicsystem");
            if (solsRelicPresent) {
                // Log once that we detected the relic system
                ItemRarityMod.LOGGER.info("Sol's Relic System detected - checking relic config for stat bonus preference.");
            }
        }

        // Without the relic mod, rarity attributes always apply.
        if (!solsRelicPresent) {
            return false;
        }

        // Any lookup failure (class, field or access) lands in the catch and skips, so rarity
        // bonuses never stack with relic stats when the preference is unknown.
        try {
            // Access the config reflectively; requires Sol's Relic System classes on classpath
            Class<?> relicCfg = Class.forName("com.solsrelic.config.RelicConfig");
            // A static field, so get(null) needs no instance; the value must be a BooleanValue
            // config entry to be honoured.
            Object cfgValue = relicCfg.getField("DISABLE_RARITY_STAT_BONUSES").get(null);

            if (!(cfgValue instanceof ModConfigSpec.BooleanValue booleanValue)) {
                // DISABLE_RARITY_STAT_BONUSES missing or wrong type
                // Fall back to safe default (skip)
                return true;
            }

            // True means the relic system disables rarity stat bonuses, so this handler skips.
            return booleanValue.get();
        } catch (Exception e) {
            // Can't access relic config
            // Default to true (skip) so rarity attributes don't stack with the relic system stats.
            return true;
        }
    }

    // Cache modifier ids for each attribute-slot combination
    private static final Map<EquipmentSlot, Identifier> ATTACK_DAMAGE_IDS = new HashMap<>();
    /**
     * Ids are fixed per attribute and slot, so re-applying replaces the earlier modifier instead
     * of stacking, and removal needs only the slot.
     */
    private static final Map<EquipmentSlot, Identifier> ATTACK_SPEED_IDS  = new HashMap<>();
    private static final Map<EquipmentSlot, Identifier> ARMOR_IDS = new HashMap<>();
    private static final Map<EquipmentSlot, Identifier> ARMOR_TOUGHNESS_IDS = new HashMap<>();
    private static final Map<EquipmentSlot, Identifier> MAX_HEALTH_IDS = new HashMap<>();
    private static final Map<EquipmentSlot, Identifier> MOVEMENT_SPEED_IDS = new HashMap<>();
    private static final Map<EquipmentSlot, Identifier> KNOCKBACK_RESISTANCE_IDS = new HashMap<>();
    private static final Map<EquipmentSlot, Identifier> LUCK_IDS = new HashMap<>();

    static {
        // Every slot gets an id in every map, so get(slot) never returns null. Example: slot
        // MAINHAND gives "itemrarity:attack_damage_mainhand".
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ATTACK_DAMAGE_IDS.put(slot, id("attack_damage_" + slot.getName()));
            ATTACK_SPEED_IDS.put(slot, id("attack_speed_" + slot.getName()));
            ARMOR_IDS.put(slot, id("armor_" + slot.getName()));
            ARMOR_TOUGHNESS_IDS.put(slot, id("armor_toughness_" + slot.getName()));
            MAX_HEALTH_IDS.put(slot, id("max_health_" + slot.getName()));
            MOVEMENT_SPEED_IDS.put(slot, id("movement_speed_" + slot.getName()));
            KNOCKBACK_RESISTANCE_IDS.put(slot, id("knockback_resistance_" + slot.getName()));
            LUCK_IDS.put(slot, id("luck_" + slot.getName()));
        }
    }

    /**
     * Listen for equipment changes on players.
     * Handles both equipping (new item) and unequipping (remove old modifiers).
     */
    @SubscribeEvent
    public void onEquipmentChange(final LivingEquipmentChangeEvent event) {
        // The same three gates guard every entry point; if any is off, no modifiers are added or
        // removed.
        if (!RarityConfig.ENABLED.get()) return;
        if (!RarityConfig.APPLY_ATTRIBUTE_MODIFIERS.get()) return;

        // Skip when Sol's Relic System handles stat bonuses itself
        if (shouldSkipForRelicSystem()) return;

        // Only players carry rarity modifiers; other living entities are ignored.
        if (!(event.getEntity() instanceof Player player)) return;

        EquipmentSlot slot = event.getSlot();
        ItemStack oldItem = event.getFrom();
        ItemStack newItem = event.getTo();

        // Remove old modifiers if we replaced an item
        if (!oldItem.isEmpty()) {
            // Removal clears all eight ids for the slot, including ones the old item never
            // received, so nothing from the old item survives the swap.
            removeRarityModifiers(player, slot);
        }

        // Apply new modifiers if we equipped an item
        if (!newItem.isEmpty()) {
            // Applied after removal, so the new item's modifiers are the only ones left on this
            // slot.
            applyRarityModifiers(player, newItem, slot);
        }
    }

    /**
     * Apply attribute modifiers for all equipped items when a player logs in.
     */
    @SubscribeEvent
    public void onPlayerLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!RarityConfig.ENABLED.get()) return;
        if (!RarityConfig.APPLY_ATTRIBUTE_MODIFIERS.get()) return;

        // Skip when Sol's Relic System handles stat bonuses itself
        if (shouldSkipForRelicSystem()) return;

        Player player = event.getEntity();
        // Scan all equipment slots and apply rarity modifiers upfront
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                applyRarityModifiers(player, stack, slot);
            }
        }
    }

    /**
     * Also apply when a player respawns (same as login for our purposes).
     */
    @SubscribeEvent
    public void onPlayerRespawn(final PlayerEvent.PlayerRespawnEvent event) {
        if (!RarityConfig.ENABLED.get()) return;
        if (!RarityConfig.APPLY_ATTRIBUTE_MODIFIERS.get()) return;

        // Skip when Sol's Relic System handles stat bonuses itself
        if (shouldSkipForRelicSystem()) return;

        Player player = event.getEntity();
        // Same scan as login, since respawn leaves the player without the transient modifiers.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                applyRarityModifiers(player, stack, slot);
            }
        }
    }

    /**
     * Apply rarity-based modifiers to an item in the given slot.
     */
    private void applyRarityModifiers(Player player, ItemStack stack, EquipmentSlot slot) {
        // Common items get no modifiers, and none are removed here either; callers clear the slot
        // first when needed.
        ItemRarityTier rarity = RarityManager.getRarity(stack);
        if (rarity == ItemRarityTier.COMMON) return;

        // Each configured bonus is scaled by the tier multiplier. Example: armorBonus 2.0 at
        // multiplier 1.5 adds 3.0 armor.
        double multiplier = RarityManager.getAttributeMultiplier(rarity);
        RarityConfig.ItemAttributeConfig attrs = RarityManager.getCustomAttributes(stack);

        // Weapon attributes — only for combat weapons held in a hand slot
        if (isWeapon(stack) && (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)) {
            // Only positive bonuses apply; zero or negative values leave the attribute untouched.
            if (attrs.attackDamageBonus > 0) {
                applyModifier(player, Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE_IDS.get(slot),
                    attrs.attackDamageBonus * multiplier, AttributeModifier.Operation.ADD_VALUE);
            }
            if (attrs.attackSpeedBonus > 0) {
                applyModifier(player, Attributes.ATTACK_SPEED, ATTACK_SPEED_IDS.get(slot),
                    attrs.attackSpeedBonus * multiplier, AttributeModifier.Operation.ADD_VALUE);
            }
        }

        // Armor/defense attributes — only for armor-like items in an armor slot
        if (isArmor(stack) && isArmorSlot(slot)) {
            if (attrs.armorBonus > 0) {
                applyModifier(player, Attributes.ARMOR, ARMOR_IDS.get(slot),
                    attrs.armorBonus * multiplier, AttributeModifier.Operation.ADD_VALUE);
            }
            if (attrs.armorToughnessBonus > 0) {
                applyModifier(player, Attributes.ARMOR_TOUGHNESS, ARMOR_TOUGHNESS_IDS.get(slot),
                    attrs.armorToughnessBonus * multiplier, AttributeModifier.Operation.ADD_VALUE);
            }
            if (attrs.knockbackResistanceBonus > 0) {
                applyModifier(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE_IDS.get(slot),
                    attrs.knockbackResistanceBonus * multiplier, AttributeModifier.Operation.ADD_VALUE);
            }
        }

        // Universal attributes — apply to any slot
        if (attrs.maxHealthBonus > 0) {
            applyModifier(player, Attributes.MAX_HEALTH, MAX_HEALTH_IDS.get(slot),
                attrs.maxHealthBonus * multiplier, AttributeModifier.Operation.ADD_VALUE);
        }
        if (attrs.movementSpeedBonus > 0) {
            // Movement speed scales the base value rather than adding flat. Example: 0.05 at
            // multiplier 2.0 adds 10% of base speed.
            applyModifier(player, Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_IDS.get(slot),
                attrs.movementSpeedBonus * multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        }
        if (attrs.luckBonus > 0) {
            applyModifier(player, Attributes.LUCK, LUCK_IDS.get(slot),
                attrs.luckBonus * multiplier, AttributeModifier.Operation.ADD_VALUE);
        }
    }

    /**
     * Remove all rarity-based modifiers for the given slot.
     */
    private void removeRarityModifiers(Player player, EquipmentSlot slot) {
        // Removes every rarity id for the slot whether or not it was applied; a missing id is a
        // no-op.
        removeModifier(player, Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE_IDS.get(slot));
        removeModifier(player, Attributes.ATTACK_SPEED, ATTACK_SPEED_IDS.get(slot));
        removeModifier(player, Attributes.ARMOR, ARMOR_IDS.get(slot));
        removeModifier(player, Attributes.ARMOR_TOUGHNESS, ARMOR_TOUGHNESS_IDS.get(slot));
        removeModifier(player, Attributes.MAX_HEALTH, MAX_HEALTH_IDS.get(slot));
        removeModifier(player, Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_IDS.get(slot));
        removeModifier(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE_IDS.get(slot));
        removeModifier(player, Attributes.LUCK, LUCK_IDS.get(slot));
    }

    /**
     * Apply or update a single attribute modifier.
     */
    private void applyModifier(Player player, Holder<Attribute> attribute, Identifier id,
                                double amount, AttributeModifier.Operation operation) {
        try {
            // An attribute the player lacks yields null, and the modifier is skipped.
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance != null) {
                // Remove old modifier if it exists
                instance.removeModifier(id);
                // Add new modifier
                instance.addTransientModifier(new AttributeModifier(id, amount, operation));
            }
        } catch (Exception e) {
            // Failures are logged at debug level only, so one bad attribute does not stop the
            // others being applied.
            ItemRarityMod.LOGGER.debug("Failed to apply modifier {}: {}", id, e.getMessage());
        }
    }

    /**
     * Remove a single attribute modifier if it exists.
     */
    private void removeModifier(Player player, Holder<Attribute> attribute, Identifier id) {
        try {
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(id);
            }
        } catch (Exception e) {
            // Ignore errors when removing
        }
    }

    /**
     * Check if an item should receive weapon-specific modifiers (attack damage, attack speed).
     */
    private boolean isWeapon(ItemStack stack) {
        return RarityConfig.isCombatWeapon(stack);
    }

    /**
     * Check if an item should receive armor-class modifiers (armor values, knockback resistance).
     */
    private boolean isArmor(ItemStack stack) {
        return RarityConfig.isArmorLike(stack);
    }

    /**
     * Check if the given equipment slot is an armor slot.
     */
    private boolean isArmorSlot(EquipmentSlot slot) {
        // Hands and any other slots are not armor slots, so armor bonuses there are never applied.
        return slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST ||
               slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(ItemRarityMod.MOD_ID, path);
    }
}
