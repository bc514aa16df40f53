package com.torrovex.handler;

import com.torrovex.ItemRarityMod;
import com.torrovex.config.RarityConfig;
import com.torrovex.rarity.RarityManager;
import com.torrovex.utility.UtilityPerkManager;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Event handler that assigns rarity to items.
 * Handles player login, respawn, and mainhand changes (holding an item reveals its rarity).
 */
public class InventoryHandler {

    /**
     * Track when player's mainhand changes to reveal rarity when they hold an item.
     */
    @SubscribeEvent
    public void onEquipmentChange(final LivingEquipmentChangeEvent event) {
        // Only mainhand changes reveal rarity; items elsewhere get it on login or respawn.
        if (!RarityConfig.ENABLED.get()) return;
        if (!(event.getEntity() instanceof Player)) return;

        if (event.getSlot() != EquipmentSlot.MAINHAND) return;

        // Reveal rarity and roll utility perks for the newly held item
        ItemStack newItem = event.getTo();
        if (!newItem.isEmpty()) {
            // Both calls run even when the rarity is already set, so perks are rolled
            // independently of rarity.
            boolean rarityAssigned = RarityManager.assignRarityIfNeeded(newItem);
            boolean perksAssigned = UtilityPerkManager.ensureUtilityPerksIfNeeded(newItem);
            if (rarityAssigned) {
                ItemRarityMod.LOGGER.debug("Rarity revealed on mainhand hold: {} -> {}", RarityManager.getItemId(newItem), 
                    RarityManager.getStoredRarity(newItem));
            }
            if (perksAssigned) {
                ItemRarityMod.LOGGER.debug("Utility perks rolled on mainhand hold: {}", RarityManager.getItemId(newItem));
            }
        }
    }

    /**
     * Assign rarity to all items in player's inventory when they log in.
     */
    @SubscribeEvent
    public void onPlayerLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!RarityConfig.ENABLED.get()) return;

        Player player = event.getEntity();
        assignRarityToInventory(player);
    }

    /**
     * Assign rarity to all items when player respawns.
     */
    @SubscribeEvent
    public void onPlayerRespawn(final PlayerEvent.PlayerRespawnEvent event) {
        if (!RarityConfig.ENABLED.get()) return;

        Player player = event.getEntity();
        assignRarityToInventory(player);
    }

    /**
     * Iterate the entire player inventory and assign rarity to any items that need it.
     */
    private void assignRarityToInventory(Player player) {
        int assigned = 0;
        // Covers every inventory slot, including armor and offhand.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && assignRarityAndUtilityPerks(stack)) {
                assigned++;
            }
        }
        if (assigned > 0) {
            ItemRarityMod.LOGGER.info("Assigned rarity to {} items in {}'s inventory", assigned, player.getName().getString());
        }
    }

    /**
     * Assign rarity and utility perks to the stack if needed.
     * Returns true if either was assigned.
     */
    private boolean assignRarityAndUtilityPerks(ItemStack stack) {
        // Not short-circuited, so perks are still ensured when rarity assignment returns true.
        boolean rarityAssigned = RarityManager.assignRarityIfNeeded(stack);
        boolean perksAssigned = UtilityPerkManager.ensureUtilityPerksIfNeeded(stack);
        return rarityAssigned || perksAssigned;
    }
}
