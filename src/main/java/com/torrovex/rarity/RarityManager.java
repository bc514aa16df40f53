package com.torrovex.rarity;

import com.torrovex.ItemRarityMod;
import com.torrovex.config.RarityConfig;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.CustomData;

/**
 * Manages item rarity assignment and retrieval.
 * Uses custom data to store rarity on item stacks.
 * Supports SetID-based rarity assignment (e.g., "minecraft:diamond_sword|genshin.paimon.weapon").
 */
public class RarityManager {

    private static final Map<Item, ItemRarityTier> fixedRarityCache = new ConcurrentHashMap<>();
    /**
     * Keyed by object identity, not by ItemStack equality, so two equal stacks get separate
     * entries and a stack is only found again through the same reference. Callers reach it from
     * more than one thread, so every access is wrapped in synchronized on the map itself.
     */
    private static final Map<ItemStack, DisplayCacheEntry> displayRarityCache = new IdentityHashMap<>();
    private static final int MAX_DISPLAY_CACHE_ENTRIES = 4096;
    private static boolean initialized = false;

    /**
     * Initializes the rarity manager and registers the hardcoded fixed rarities.
     */
    public static void init() {
        if (initialized) {
            return;
        }

        ItemRarityMod.LOGGER.info("Initializing Rarity Manager...");

        registerFixedRarity("solsrelicsystem:aster_core_tier1", ItemRarityTier.MYTHICAL);
        registerFixedRarity("solsrelicsystem:aster_core_tier2", ItemRarityTier.LEGENDARY);
        registerFixedRarity("solsrelicsystem:aster_core_tier3", ItemRarityTier.EPIC);
        registerFixedRarity("solsrelicsystem:dust_of_enlightenment", ItemRarityTier.SUPREME);
        registerFixedRarity("solsrelicsystem:aster_table", ItemRarityTier.LEGENDARY);

        initialized = true;
        ItemRarityMod.LOGGER.info("Rarity Manager initialized");
    }

    private static void registerFixedRarity(String itemId, ItemRarityTier tier) {
        RarityConfig.addHardcodedFixedRarity(itemId, tier);
        ItemRarityMod.LOGGER.debug("Registered hardcoded fixed rarity {} for {}", tier.name(), itemId);
    }

    /**
     * Gets the rarity for display only. This never rolls or persists rarity.
     */
    public static ItemRarityTier getRarityForDisplay(ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemRarityTier.COMMON;
        }

        if (!RarityConfig.ENABLED.get()) {
            return ItemRarityTier.COMMON;
        }

        // The signature is taken before the lock and the lookup, so an entry only counts as a hit
        // if the item and custom data are unchanged. A stack mutated in place without going
        // through storeRarity or clearStoredRarity misses and is recomputed instead of returning a
        // stale tier.
        int signature = getStackDataSignature(stack);
        synchronized (displayRarityCache) {
            DisplayCacheEntry cached = displayRarityCache.get(stack);
            // Identity plus a matching item and signature are both required; identity alone would
            // survive in-place edits to the same stack object.
            if (cached != null && cached.matches(stack, signature)) {
                return cached.rarity;
            }
        }

        // Computed outside the lock so config lookups never run while other threads wait on the
        // cache. Two threads may compute the same stack at once; the second put simply overwrites
        // with an equal value.
        ItemRarityTier rarity = computeRarityForDisplay(stack);
        synchronized (displayRarityCache) {
            // The cache is bounded by dropping everything rather than evicting single entries: at
            // 4096 entries the whole map is emptied before the new one is added, so its size stays
            // at or below 4096.
            if (displayRarityCache.size() >= MAX_DISPLAY_CACHE_ENTRIES) {
                displayRarityCache.clear();
            }
            // The value may be null, which is cached like any other tier; a cache hit then returns
            // null too, so callers of the display path must accept null.
            displayRarityCache.put(stack, new DisplayCacheEntry(stack, signature, rarity));
        }
        return rarity;
    }

    /**
     * Checks the same sources in the same order as getRarity(ItemStack), but only reads stored
     * data and never rolls or writes, so it is safe to call from rendering paths. A pooled or
     * weapon/armor stack that has not been rolled yet yields null rather than a tier.
     */
    private static ItemRarityTier computeRarityForDisplay(ItemStack stack) {
        String itemId = getItemId(stack);
        String setIdKey = buildSetIdKey(stack);

        // Precedence order is SetID fixed, item fixed, SetID pool, item pool, weapon/armor auto
        // pool, then the default. Reordering these steps changes which rule wins for a stack
        // matched by several.
        if (RarityConfig.hasSetIdFixedRarity(setIdKey)) {
            return RarityConfig.getSetIdFixedRarity(setIdKey);
        }

        if (RarityConfig.hasFixedRarity(itemId)) {
            return RarityConfig.getFixedRarityForItem(itemId);
        }

        if (RarityConfig.hasSetIdRarityPool(setIdKey)) {
            return getStoredRarity(stack);
        }

        if (RarityConfig.hasRarityPool(itemId)) {
            return getStoredRarity(stack);
        }

        if (RarityConfig.isWeaponOrArmor(stack)) {
            return getStoredRarity(stack);
        }

        return ItemRarityTier.fromString(RarityConfig.DEFAULT_RARITY.get());
    }

    /**
     * Gets the rarity of an item stack.
     * If not fixed rarity, checks for SetID rarity configuration first, then item ID.
     * If the item has a stored rarity NBT (already rolled), returns that.
     * If no stored rarity and has a rarity pool entry, rolls once and stores.
     * If no stored rarity and no pool entry, but is weapon/armor, AUTO-ASSIGNS rarity.
     *
     * @param stack The item stack
     * @return The item's rarity tier
     */
    public static ItemRarityTier getRarity(ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemRarityTier.COMMON;
        }

        if (!RarityConfig.ENABLED.get()) {
            return ItemRarityTier.COMMON;
        }

        String itemId = getItemId(stack);
        String setIdKey = buildSetIdKey(stack);

        // SetID fixed rarity checked FIRST (highest priority)
        // Allows global items like diamond_sword to have per-SetID fixed rarities
        if (RarityConfig.hasSetIdFixedRarity(setIdKey)) {
            return RarityConfig.getSetIdFixedRarity(setIdKey);
        }

        // Item-level fixed rarity (no SetID constraint, applies to all instances)
        if (RarityConfig.hasFixedRarity(itemId)) {
            return RarityConfig.getFixedRarityForItem(itemId);
        }

        // SetID rarity pool checked before item-level pool
        RarityConfig.RarityChancePool setIdPool = RarityConfig.getSetIdRarityPool(setIdKey);
        // Unlike the display path, a pool hit with no stored value rolls once and writes the
        // result onto the stack, so the same stack returns the same tier on every later call.
        if (setIdPool != null) {
            ItemRarityTier storedRarity = getStoredRarity(stack);
            if (storedRarity != null) {
                return storedRarity;
            }
            ItemRarityTier rolled = RarityConfig.rollRarityFromPool(setIdPool);
            // Storing the roll also evicts this stack from the display cache, so the next display
            // lookup sees the new value.
            storeRarity(stack, rolled);
            ItemRarityMod.LOGGER.debug("Rolled SetID rarity {} for {} (SetID: {})",
                    rolled.name(), itemId, setIdKey);
            return rolled;
        }

        if (RarityConfig.hasRarityPool(itemId)) {
            ItemRarityTier storedRarity = getStoredRarity(stack);
            if (storedRarity != null) {
                return storedRarity;
            }

            RarityConfig.RarityChancePool pool = RarityConfig.getRarityPoolForItem(itemId);
            ItemRarityTier rolled = RarityConfig.rollRarityFromPool(pool);
            storeRarity(stack, rolled);
            ItemRarityMod.LOGGER.debug("Rolled rarity {} for {}", rolled.name(), itemId);
            return rolled;
        }

        // Auto-assign for weapons/armor even without explicit pool entry
        if (RarityConfig.isWeaponOrArmor(stack)) {
            ItemRarityTier storedRarity = getStoredRarity(stack);
            if (storedRarity != null) {
                return storedRarity;
            }

            RarityConfig.RarityChancePool defaultPool = RarityConfig.getDefaultWeaponArmorPool();
            ItemRarityTier rolled = RarityConfig.rollRarityFromPool(defaultPool);
            storeRarity(stack, rolled);
            ItemRarityMod.LOGGER.debug("Auto-detected and rolled rarity {} for {}", rolled.name(), itemId);
            return rolled;
        }

        return ItemRarityTier.fromString(RarityConfig.DEFAULT_RARITY.get());
    }

    /**
     * Assigns and stores rarity for an item if needed.
     * Priority: SetID rarity pool -> Item rarity pool -> Auto weapon/armor pool.
     * SetID-based rarity assignment takes priority over item-level rarity.
     * Returns true if rarity was newly assigned.
     *
     * @param stack The item stack
     * @return true if rarity was assigned, false if already had stored rarity
     */
    public static boolean assignRarityIfNeeded(ItemStack stack) {
        if (stack.isEmpty() || !RarityConfig.ENABLED.get()) {
            return false;
        }

        // An already-stored rarity always wins: no pool is consulted and nothing is rerolled, even
        // if the config has changed since.
        if (hasStoredRarity(stack)) {
            return false;
        }

        String itemId = getItemId(stack);
        String setIdKey = buildSetIdKey(stack);

        // SetID rarity pool takes priority over item-level pool
        RarityConfig.RarityChancePool setIdPool = RarityConfig.getSetIdRarityPool(setIdKey);
        if (setIdPool != null) {
            ItemRarityTier rolled = RarityConfig.rollRarityFromPool(setIdPool);
            storeRarity(stack, rolled);
            ItemRarityMod.LOGGER.info("Assigned SetID rarity {} to {} (SetID: {})",
                    rolled.name(), itemId, setIdKey);
            return true;
        }

        if (RarityConfig.hasRarityPool(itemId)) {
            RarityConfig.RarityChancePool pool = RarityConfig.getRarityPoolForItem(itemId);
            ItemRarityTier rolled = RarityConfig.rollRarityFromPool(pool);
            storeRarity(stack, rolled);
            ItemRarityMod.LOGGER.info("Assigned rarity {} to {}", rolled.name(), itemId);
            return true;
        }

        // Unlike getRarity, this skips fixed checks for the pool steps, yet excludes item-fixed
        // items from the auto weapon/armor roll so they do not gain a stored tier that fixed
        // rarity would ignore anyway.
        if (RarityConfig.isWeaponOrArmor(stack) && !RarityConfig.hasFixedRarity(itemId)) {
            RarityConfig.RarityChancePool defaultPool = RarityConfig.getDefaultWeaponArmorPool();
            ItemRarityTier rolled = RarityConfig.rollRarityFromPool(defaultPool);
            storeRarity(stack, rolled);
            ItemRarityMod.LOGGER.info("Auto-assigned rarity {} to {}", rolled.name(), itemId);
            return true;
        }

        return false;
    }

    /**
     * Checks if an item needs rarity assigned in NBT.
     * Returns true for items in rarity pool (by item ID or SetID) that don't have stored rarity.
     * Always false while the mod is disabled, as assignRarityIfNeeded then rolls nothing.
     *
     * @param stack The item stack to check
     * @return true if item needs rarity assignment, false otherwise
     */
    public static boolean needsRarityAssignment(ItemStack stack) {
        if (stack.isEmpty() || !RarityConfig.ENABLED.get() || hasStoredRarity(stack)) {
            return false;
        }

        String itemId = getItemId(stack);
        String setIdKey = buildSetIdKey(stack);

        if (RarityConfig.hasSetIdRarityPool(setIdKey)) {
            return true;
        }

        if (RarityConfig.hasRarityPool(itemId)) {
            return true;
        }

        // Must stay in step with assignRarityIfNeeded: it returns true exactly when that method
        // would roll. The hasFixedRarity exclusion mirrors the one there.
        if (RarityConfig.isWeaponOrArmor(stack) && !RarityConfig.hasFixedRarity(itemId)) {
            return true;
        }

        return false;
    }

    /**
     * Gets the rarity of an item (by item type).
     * Does NOT check SetID or component data - only checks item ID level.
     * If not in fixed rarity config, returns default rarity.
     *
     * @param item The item
     * @return The item's rarity tier
     */
    public static ItemRarityTier getRarity(Item item) {
        if (!RarityConfig.ENABLED.get()) {
            return ItemRarityTier.COMMON;
        }

        // Only fixed tiers are cached here; items without a fixed rarity are looked up again each
        // call and fall to the default. The cache is only emptied by clearCache, so config changes
        // need a reload to show.
        if (fixedRarityCache.containsKey(item)) {
            return fixedRarityCache.get(item);
        }

        String itemId = getItemId(item);

        if (RarityConfig.hasFixedRarity(itemId)) {
            ItemRarityTier tier = RarityConfig.getFixedRarityForItem(itemId);
            fixedRarityCache.put(item, tier);
            return tier;
        }

        return ItemRarityTier.fromString(RarityConfig.DEFAULT_RARITY.get());
    }

    /**
     * Gets the stored rarity NBT from an item stack.
     * Returns null if no rarity is stored.
     *
     * @param stack The item stack
     * @return The stored rarity, or null if none
     */
    public static ItemRarityTier getStoredRarity(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // The contains check avoids copyTag, which copies the whole compound, for the common case
        // of stacks with no stored rarity.
        if (!customData.contains(RarityConfig.NBT_RARITY_KEY)) {
            return null;
        }

        CompoundTag tag = customData.copyTag();
        // A missing or non-string value falls back to "", which is handed to fromString as is.
        String rarityName = tag.getStringOr(RarityConfig.NBT_RARITY_KEY, "");
        return ItemRarityTier.fromString(rarityName);
    }

    /**
     * Stores rarity NBT on an item stack.
     * Also clears the display rarity cache for this stack.
     *
     * @param stack The item stack
     * @param tier  The rarity tier to store
     */
    public static void storeRarity(ItemStack stack, ItemRarityTier tier) {
        if (stack.isEmpty() || tier == null) {
            return;
        }

        // CustomData.update edits a copy and writes it back, so the stack's component is replaced
        // instead of a shared tag being mutated.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(RarityConfig.NBT_RARITY_KEY, tier.name());
        });
        // Evicts the identity entry because the stored value changed; the signature check would
        // also catch it, but this avoids keeping a stale entry.
        clearDisplayCache(stack);
    }

    /**
     * Clears stored rarity NBT from an item stack so the next assignment pass can roll it again.
     *
     * @param stack The item stack to clear
     * @return true if rarity NBT was removed, false if the stack had no stored rarity
     */
    public static boolean clearStoredRarity(ItemStack stack) {
        if (stack.isEmpty() || !hasStoredRarity(stack)) {
            return false;
        }

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        tag.remove(RarityConfig.NBT_RARITY_KEY);

        // When the rarity key was the only entry, the whole component is removed instead of
        // leaving an empty custom data component on the stack.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }

        clearDisplayCache(stack);
        return true;
    }

    /**
     * Checks if an item stack has stored rarity NBT.
     *
     * @param stack The item stack
     * @return true if rarity is stored, false otherwise
     */
    public static boolean hasStoredRarity(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.contains(RarityConfig.NBT_RARITY_KEY);
    }

    /**
     * Re-rolls rarity for an item by removing stored rarity and rolling again.
     * Respects SetID rarity pools in the same priority order as getRarity().
     * Also clears the display rarity cache for this stack.
     *
     * @param stack The item stack
     * @return The newly rolled rarity tier
     */
    public static ItemRarityTier rerollRarity(ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemRarityTier.COMMON;
        }

        // Clearing first makes getRarity below see no stored value, so a pooled or weapon/armor
        // stack rolls afresh; fixed or default items just return their usual tier.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(RarityConfig.NBT_RARITY_KEY);
        });
        clearDisplayCache(stack);

        return getRarity(stack);
    }

    /**
     * Gets the item ID string (namespace:path) for an item.
     *
     * @param item The item
     * @return The item ID string
     */
    public static String getItemId(Item item) {
        Identifier regName = BuiltInRegistries.ITEM.getKey(item);
        // Unregistered items map to "unknown", so they never match a configured id.
        return regName != null ? regName.toString() : "unknown";
    }

    /**
     * Gets the item ID string (namespace:path) for an item stack.
     *
     * @param stack The item stack
     * @return The item ID string
     */
    public static String getItemId(ItemStack stack) {
        if (stack.isEmpty()) {
            return "empty";
        }
        return getItemId(stack.getItem());
    }

    /**
     * Builds the SetID key for an item stack.
     * Format: "minecraft:diamond_sword|genshin.paimon.weapon"
     * Returns null if the item has no SetID component.
     *
     * @param stack The item stack
     * @return The SetID key string, or null if no SetID
     */
    public static String buildSetIdKey(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!customData.contains("SetID")) {
            return null;
        }

        CompoundTag tag = customData.copyTag();
        // The copied tag is checked again after contains; either check failing yields null, so
        // callers treat the stack as having no SetID.
        if (!tag.contains("SetID")) {
            return null;
        }

        String setId = tag.getStringOr("SetID", "");
        if (setId.isEmpty()) {
            return null;
        }

        String itemId = getItemId(stack);
        // Example: item "minecraft:diamond_sword" with SetID "genshin.paimon.weapon" gives
        // "minecraft:diamond_sword|genshin.paimon.weapon".
        return itemId + "|" + setId;
    }

    /**
     * Clears the rarity caches and resets the initialized flag.
     */
    public static void clearCache() {
        fixedRarityCache.clear();
        clearDisplayCache();
        // Resetting the flag lets init run again and re-register the hardcoded fixed rarities
        // after a config reload.
        initialized = false;
        ItemRarityMod.LOGGER.info("Rarity cache cleared");
    }

    private static int getStackDataSignature(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Combines the item's identity and the custom data hash in the usual 31-multiplier way.
        // Only custom data is covered, so changes to other components do not invalidate a display
        // entry.
        int result = System.identityHashCode(stack.getItem());
        result = 31 * result + customData.hashCode();
        return result;
    }

    private static void clearDisplayCache(ItemStack stack) {
        synchronized (displayRarityCache) {
            displayRarityCache.remove(stack);
        }
    }

    private static void clearDisplayCache() {
        synchronized (displayRarityCache) {
            displayRarityCache.clear();
        }
    }

    private static final class DisplayCacheEntry {
        private final Item item;
        private final int signature;
        private final ItemRarityTier rarity;

        private DisplayCacheEntry(ItemStack stack, int signature, ItemRarityTier rarity) {
            this.item = stack.getItem();
            this.signature = signature;
            this.rarity = rarity;
        }

        private boolean matches(ItemStack stack, int signature) {
            return this.item == stack.getItem() && this.signature == signature;
        }
    }

    /**
     * Reloads all cached data and re-initializes the manager.
     */
    public static void reload() {
        clearCache();
        // Order matters: caches are emptied first, the config is reloaded, then init re-adds the
        // hardcoded fixed rarities on top of the fresh config.
        RarityConfig.reloadConfigs();
        init();
    }

    /**
     * Gets the number of loaded rarity assignments.
     *
     * @return Number of loaded rarity assignments
     */
    public static int getAssignmentCount() {
        return RarityConfig.getAssignmentCount();
    }

    /**
     * Gets the attribute multiplier for a rarity tier.
     *
     * @param tier The rarity tier
     * @return The multiplier for that tier
     */
    public static double getAttributeMultiplier(ItemRarityTier tier) {
        return RarityConfig.getMultiplierForRarity(tier);
    }

    /**
     * Gets the custom attributes for an item stack.
     * Checks SetID attributes first, then item ID attributes.
     * For utility tools, strips combat attributes but keeps mining speed and lore.
     *
     * @param stack The item stack
     * @return ItemAttributeConfig with bonuses and custom lore
     */
    public static RarityConfig.ItemAttributeConfig getCustomAttributes(ItemStack stack) {
        if (stack.isEmpty()) {
            return new RarityConfig.ItemAttributeConfig();
        }

        boolean utilityTool = RarityConfig.isUtilityTool(stack);

        String setIdKey = buildSetIdKey(stack);
        RarityConfig.ItemAttributeConfig setIdAttrs = RarityConfig.getSetIdAttributes(setIdKey);
        // SetID attributes replace item-level ones entirely instead of merging, and apply only
        // when they carry at least one bonus.
        if (setIdAttrs.hasAnyBonus()) {
            return utilityTool ? getToolAttributes(setIdAttrs) : setIdAttrs;
        }

        String itemId = getItemId(stack);
        RarityConfig.ItemAttributeConfig itemAttrs = RarityConfig.getAttributesForItem(itemId);
        if (itemAttrs.hasAnyBonus()) {
            return utilityTool ? getToolAttributes(itemAttrs) : itemAttrs;
        }

        // Auto-detect attributes for weapons and armor not explicitly configured
        if (RarityConfig.isWeaponOrArmor(stack)) {
            return getAutoAttributes(stack);
        }

        return new RarityConfig.ItemAttributeConfig();
    }

    /**
     * Auto-detects appropriate attribute bonuses for weapons and armor based on item type.
     * Only called for items matched by auto-detection when no explicit config exists.
     *
     * @param stack The item stack to evaluate
     * @return ItemAttributeConfig with auto-detected bonuses
     */
    private static RarityConfig.ItemAttributeConfig getAutoAttributes(ItemStack stack) {
        RarityConfig.ItemAttributeConfig attrs = new RarityConfig.ItemAttributeConfig();
        Item item = stack.getItem();
        // Utility tools get an empty config here, matching getToolAttributes, which keeps only
        // mining speed and lore.
        if (RarityConfig.isUtilityTool(stack)) {
            return attrs;
        }

        if (RarityConfig.isSwordLike(item)) {
            attrs.attackDamageBonus = 0.5;
            attrs.attackSpeedBonus = 0.05;
        } else if (item instanceof BowItem || item instanceof CrossbowItem) {
            attrs.attackDamageBonus = 0.4;
        } else if (item instanceof TridentItem) {
            attrs.attackDamageBonus = 0.5;
            attrs.attackSpeedBonus = 0.04;
        } else if (item instanceof MaceItem) {
            attrs.attackDamageBonus = 0.7;
            attrs.attackSpeedBonus = 0.02;
        } else if (RarityConfig.isArmorLike(stack)) {
            // Armor whose slot cannot be determined is treated as a chestplate and gets chest
            // bonuses.
            EquipmentSlot armorSlot = RarityConfig.getArmorEquipmentSlot(stack);
            if (armorSlot == null) {
                armorSlot = EquipmentSlot.CHEST;
            }
            switch (armorSlot) {
                case HEAD -> {
                    attrs.armorBonus = 0.15;
                    attrs.maxHealthBonus = 0.5;
                }
                case CHEST -> {
                    attrs.armorBonus = 0.25;
                    attrs.maxHealthBonus = 1.0;
                    attrs.armorToughnessBonus = 0.1;
                }
                case LEGS -> {
                    attrs.armorBonus = 0.2;
                    attrs.maxHealthBonus = 0.75;
                }
                case FEET -> {
                    attrs.armorBonus = 0.1;
                    attrs.movementSpeedBonus = 0.01;
                }
                // Any other slot, such as body armor, gets only a flat armor bonus.
                default -> attrs.armorBonus = 0.1;
            }
        } else if (item instanceof ShieldItem) {
            attrs.armorBonus = 0.2;
            attrs.knockbackResistanceBonus = 0.05;
        }

        return attrs;
    }

    private static RarityConfig.ItemAttributeConfig getToolAttributes(RarityConfig.ItemAttributeConfig configured) {
        RarityConfig.ItemAttributeConfig attrs = new RarityConfig.ItemAttributeConfig();
        attrs.miningSpeedBonus = configured.miningSpeedBonus;
        // Lore is copied into a new list so callers editing the result do not touch the configured
        // list.
        attrs.customLore.addAll(configured.customLore);
        return attrs;
    }

    /**
     * Gets the custom attributes for an item (by item type only).
     * Only checks item ID level, does NOT check SetID.
     *
     * @param item The item
     * @return ItemAttributeConfig with bonuses and custom lore
     */
    public static RarityConfig.ItemAttributeConfig getCustomAttributes(Item item) {
        String itemId = getItemId(item);
        return RarityConfig.getAttributesForItem(itemId);
    }

    /**
     * Checks if an item uses the rarity pool system.
     *
     * @param stack The item stack
     * @return true if item is in the rarity pool config OR is a weapon/armor
     */
    public static boolean usesRarityPool(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        String itemId = getItemId(stack);

        // SetID pools are not checked here, so a stack pooled only through its SetID is reported
        // as not using a pool unless it is a weapon or armor.
        if (RarityConfig.hasRarityPool(itemId)) {
            return true;
        }

        return RarityConfig.isWeaponOrArmor(stack);
    }

    /**
     * Checks if an item has a fixed (non-gacha) rarity.
     *
     * @param stack The item stack
     * @return true if item has fixed rarity
     */
    public static boolean hasFixedRarity(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        String itemId = getItemId(stack);
        return RarityConfig.hasFixedRarity(itemId);
    }
}
