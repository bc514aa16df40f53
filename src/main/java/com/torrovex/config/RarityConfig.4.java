package com.torrovex.config;
import com.google.gson.JsonObject;
import com.torrovex.ItemRarityMod;
import com.torrovex.rarity.ItemRarityTier;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ModConfigSpec;

public class RarityConfig {
    private static final Random RANDOM = new Random();

    // Connected Tool Detector
    public static final ModConfigSpec.BooleanValue DISABLE_CONNECTED_TOOL_PERKS;

    // Per-rarity multipliers
    public static final ModConfigSpec.DoubleValue COMMON_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue UNCOMMON_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue RARE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue EPIC_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue LEGENDARY_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue MYTHICAL_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue SUPREME_MULTIPLIER;

    // Default weapon/armor rarity pool weights
    public static final ModConfigSpec.IntValue DEFAULT_POOL_COMMON;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_UNCOMMON;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_RARE;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_EPIC;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_LEGENDARY;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_MYTHICAL;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_SUPREME;

    // Item rarity assignments
    private static volatile Map<String, RarityChancePool> rarityChancesMap;
    private static volatile Map<String, ItemRarityTier> internalFixedRaritiesMap;
    private static volatile Map<String, ItemRarityTier> customRaritiesMap;
    private static volatile Map<String, ItemAttributeConfig> rarityAttributesMap;

    // Classes
    public static class RarityChancePool {
        private Map<ItemRarityTier, Integer> chances = new LinkedHashMap<>();

        public void addChance(ItemRarityTier tier, int weight) {
            if (weight > 0) {
                chances.put(tier, weight);
            }
        }

        public Map<ItemRarityTier, Integer> getChances() {
            return chances;
        }

        public int getTotalWeight() {
            int total = 0;
            for (int weight : chances.values()) {
                total += weight;
            }
            return total;
        }

        public boolean isEmpty() {
            return chances.isEmpty();
        }
    }

    public static class ItemAttributeConfig {
        public double attackDamageBonus = 0.0;
        public double attackSpeedBonus = 0.0;
        public double armorBonus = 0.0;
        public double armorToughnessBonus = 0.0;
        public double maxHealthBonus = 0.0;
        public double movementSpeedBonus = 0.0;
        public double knockbackResistanceBonus = 0.0;
        public double luckBonus = 0.0;
        public double miningSpeedBonus = 0.0;
        public java.util.List<String> customLore = new java.util.ArrayList<>();

        public boolean hasAnyBonus() {
            return attackDamageBonus != 0.0 || attackSpeedBonus != 0.0 ||
                armorBonus != 0.0 || armorToughnessBonus != 0.0 ||
                maxHealthBonus != 0.0 || movementSpeedBonus != 0.0 ||
                knockbackResistanceBonus != 0.0 || luckBonus != 0.0 ||
                miningSpeedBonus != 0.0;
        }
    }

    // SetID rarity assignments - maps SetID to rarity chance pools
    private static volatile Map<String, RarityChancePool> setIdRarityChancesMap;
    // SetID fixed rarities - always assigns specific rarity
    private static volatile Map<String, ItemRarityTier> setIdFixedRaritiesMap;
    // SetID attributes - maps SetID to attribute configs
    private static volatile Map<String, ItemAttributeConfig> setIdAttributesMap;

    private static Path configDir;

    public static void reloadConfigs() {
        ItemRarityMod.LOGGER.info("Reloading Sol's Item Rarity configs...");

        // Rebuild the hardcoded internal fixed rarities
        initInternalFixedRarities();

        // Reload all assignment configs
        loadRarityChances();
        loadCustomRarities();    // Config always prevails over hardcoded
        loadRarityAttributes();

        // Reload utility buff perks (connected tool detector)
        com.torrovex.utility.UtilityPerkManager.loadConfig(configDir);

        // Reload SetID configs
        loadSetIdRarityChances();
        loadSetIdFixedRarities();
        loadSetIdAttributes();

        ItemRarityMod.LOGGER.info("Reloaded configs: {} rarity pools, {} internal fixed, {} custom rarities, {} attributes, {} SetID pools, {} SetID fixed, {} SetID attributes",
                rarityChancesMap.size(), internalFixedRaritiesMap.size(), customRaritiesMap.size(), rarityAttributesMap.size(),
                setIdRarityChancesMap.size(), setIdFixedRaritiesMap.size(), setIdAttributesMap.size());
    }

    // Utility method to roll for a rarity based on pool chances.
    // Rolls 0 to totalWeight-1 and picks the tier whose cumulative weight covers the roll.
    public static ItemRarityTier rollRarityFromPool(RarityChancePool pool) {
        if (pool == null || pool.isEmpty()) {
            return ItemRarityTier.COMMON; // Default fallback
        }

        int totalWeight = pool.getTotalWeight();
        int roll = RANDOM.nextInt(totalWeight); // Roll from 0 to totalWeight-1
        int cumulative = 0;

        for (Map.Entry<ItemRarityTier, Integer> entry : pool.getChances().entrySet()) {
            cumulative += entry.getValue();
            if (roll < cumulative) {
                return entry.getKey();
            }
        }

        return ItemRarityTier.COMMON;
    }

    // Utility method to get the configured rarity pool for an item, or null if none.
    public static RarityChancePool getRarityPoolForItem(String itemId) {
        return rarityChancesMap.get(itemId);
    }

    // Utility method to get fixed rarity for an item (config customs first, then hardcoded internals)
    public static ItemRarityTier getFixedRarityForItem(String itemId) {
        ItemRarityTier custom = customRaritiesMap.get(itemId);
        if (custom != null) return custom;
        return internalFixedRaritiesMap.get(itemId);
    }

    // Returns true if the item has a configured rarity pool.
    public static boolean hasRarityPool(String itemId) {
        return rarityChancesMap.containsKey(itemId);
    }

    // Returns true if the item has any fixed rarity assignment. Customs override hardcoded fixeds.
    public static boolean hasFixedRarity(String itemId) {
        return customRaritiesMap.containsKey(itemId) || internalFixedRaritiesMap.containsKey(itemId);
    }

    // Utility method to add a hardcoded default fixed rarity for an item.
    // An existing internal entry for the item is not overwritten.
    public static void addHardcodedFixedRarity(String itemId, ItemRarityTier tier) {
        if (!internalFixedRaritiesMap.containsKey(itemId)) {
            internalFixedRaritiesMap.put(itemId, tier);
        }
    }

    // Utility method to get default weapon/armor rarity pool from config
    public static RarityChancePool getDefaultWeaponArmorPool() {
        RarityChancePool pool = new RarityChancePool();
        pool.addChance(ItemRarityTier.COMMON, DEFAULT_POOL_COMMON.get());
        pool.addChance(ItemRarityTier.UNCOMMON, DEFAULT_POOL_UNCOMMON.get());
        pool.addChance(ItemRarityTier.RARE, DEFAULT_POOL_RARE.get());
        pool.addChance(ItemRarityTier.EPIC, DEFAULT_POOL_EPIC.get());
        pool.addChance(ItemRarityTier.LEGENDARY, DEFAULT_POOL_LEGENDARY.get());
        pool.addChance(ItemRarityTier.MYTHICAL, DEFAULT_POOL_MYTHICAL.get());
        pool.addChance(ItemRarityTier.SUPREME, DEFAULT_POOL_SUPREME.get());
        return pool;
    }

    public static boolean isWeaponOrArmor(Item item) {
        return isCombatWeapon(item)
                || isUtilityTool(item)
                || isArmorLike(item)
                || item instanceof ShieldItem;
    }

    public static boolean isWeaponOrArmor(net.minecraft.world.item.ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        Item item = stack.getItem();
        return isCombatWeapon(stack)
                || isUtilityTool(stack)
                || isArmorLike(stack)
                || item instanceof ShieldItem;
    }

    public enum UtilityToolKind {
        NONE,
        PICKAXE,
        AXE,
        SHOVEL,
        HOE
    }

    public static boolean isCombatWeapon(Item item) {
        return item instanceof net.minecraft.world.item.TridentItem
                || item instanceof net.minecraft.world.item.MaceItem
                || item instanceof net.minecraft.world.item.BowItem
                || item instanceof net.minecraft.world.item.CrossbowItem
                || hasWeaponClassName(item)
                || matchesCombatWeaponName(item);
    }

    public static boolean isCombatWeapon(net.minecraft.world.item.ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        Item item = stack.getItem();
        if (isCombatWeapon(item)) {
            return true;
        }

        String path = getItemPath(item);
        if (matchesCombatWeaponName(path)) {
            return true;
        }

        if (getVanillaUtilityKind(item) != UtilityToolKind.NONE || getNamedUtilityKind(path) != UtilityToolKind.NONE) {
            return false;
        }
        // A tool with mining behavior is never treated as a combat weapon.
        if (detectUtilityKindByMiningBehavior(stack) != UtilityToolKind.NONE) {
            return false;
        }

        return hasPositiveMainhandAttackDamage(stack);
    }

    public static boolean isUtilityTool(Item item) {
        return getUtilityToolKind(item) != UtilityToolKind.NONE;
    }

    public static boolean isUtilityTool(net.minecraft.world.item.ItemStack stack) {
        return getUtilityToolKind(stack) != UtilityToolKind.NONE;
    }

    public static UtilityToolKind getUtilityToolKind(Item item) {
        if (item == null || isCombatWeapon(item)) {
            return UtilityToolKind.NONE;
        }

        UtilityToolKind vanillaKind = getVanillaUtilityKind(item);
        if (vanillaKind != UtilityToolKind.NONE) {
            return vanillaKind;
        }

        return getNamedUtilityKind(getItemPath(item));
    }

    public static UtilityToolKind getUtilityToolKind(net.minecraft.world.item.ItemStack stack) {
        if (stack == null || stack.isEmpty() || isCombatWeapon(stack)) {
            return UtilityToolKind.NONE;
        }

        UtilityToolKind itemKind = getUtilityToolKind(stack.getItem());
        if (itemKind != UtilityToolKind.NONE) {
            return itemKind;
        }
        return detectUtilityKindByMiningBehavior(stack);
    }

    private static UtilityToolKind getVanillaUtilityKind(Item item) {
        if (item instanceof AxeItem) {
            return UtilityToolKind.AXE;
        }
        if (item instanceof ShovelItem) {
            return UtilityToolKind.SHOVEL;
        }
        if (item instanceof HoeItem) {
            return UtilityToolKind.HOE;
        }
        return UtilityToolKind.NONE;
    }

    private static UtilityToolKind getNamedUtilityKind(String path) {
        if (path == null || path.isEmpty() || matchesCombatWeaponName(path)) {
            return UtilityToolKind.NONE;
        }

        if (hasNameToken(path, "pickaxe")
                || hasNameToken(path, "pickarang")
                || hasNameToken(path, "paxel")
                || hasNameToken(path, "drill")
                || hasNameToken(path, "mining_hammer")
                || hasNameToken(path, "rock_hammer")
                || hasToolSuffix(path, "excavator")) {
            return UtilityToolKind.PICKAXE;
        }
        if (hasNameToken(path, "shovel") || hasNameToken(path, "spade")) {
            return UtilityToolKind.SHOVEL;
        }
        if (hasNameToken(path, "hoe") || hasNameToken(path, "sickle")) {
            return UtilityToolKind.HOE;
        }
        if (hasNameToken(path, "hatchet")
                || hasNameToken(path, "lumberaxe")
                || hasNameToken(path, "lumber_axe")
                || hasNameToken(path, "super_axe")) {
            return UtilityToolKind.AXE;
        }

        return UtilityToolKind.NONE;
    }

    private static UtilityToolKind detectUtilityKindByMiningBehavior(net.minecraft.world.item.ItemStack stack) {
        float pickaxeSpeed = maxDestroySpeed(stack,
                Blocks.STONE.defaultBlockState(),
                Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.IRON_ORE.defaultBlockState());
        float axeSpeed = maxDestroySpeed(stack,
                Blocks.OAK_LOG.defaultBlockState(),
                Blocks.OAK_WOOD.defaultBlockState(),
                Blocks.OAK_PLANKS.defaultBlockState());
        float shovelSpeed = maxDestroySpeed(stack,
                Blocks.DIRT.defaultBlockState(),
                Blocks.GRASS_BLOCK.defaultBlockState(),
                Blocks.SAND.defaultBlockState(),
                Blocks.GRAVEL.defaultBlockState());
        float hoeSpeed = maxDestroySpeed(stack,
                Blocks.HAY_BLOCK.defaultBlockState(),
                Blocks.NETHER_WART_BLOCK.defaultBlockState());

        float best = Math.max(Math.max(pickaxeSpeed, axeSpeed), Math.max(shovelSpeed, hoeSpeed));
        if (best <= 1.0f) {
            return UtilityToolKind.NONE;
        }
        if (pickaxeSpeed == best) {
            return UtilityToolKind.PICKAXE;
        }
        if (axeSpeed == best) {
            return UtilityToolKind.AXE;
        }
        if (shovelSpeed == best) {
            return UtilityToolKind.SHOVEL;
        }
        return UtilityToolKind.HOE;
    }

    private static float maxDestroySpeed(net.minecraft.world.item.ItemStack stack, BlockState... states) {
        float best = 1.0f;
        for (BlockState state : states) {
            best = Math.max(best, stack.getDestroySpeed(state));
        }
        return best;
    }

    private static boolean hasPositiveMainhandAttackDamage(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.item.component.ItemAttributeModifiers modifiers =
                stack.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                        net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
        for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.attribute().equals(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                    && entry.modifier().amount() > 0
                    && entry.slot().test(net.minecraft.world.entity.EquipmentSlot.MAINHAND)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesCombatWeaponName(Item item) {
        return matchesCombatWeaponName(getItemPath(item));
    }

    public static boolean isSwordLike(Item item) {
        String path = getItemPath(item);
        return hasNameToken(path, "sword");
    }

    public static boolean isArmorLike(Item item) {
        net.minecraft.world.item.equipment.Equippable equippable =
                item.components().get(net.minecraft.core.component.DataComponents.EQUIPPABLE);
        return (equippable != null && equippable.slot().isArmor()) || item.components().has(net.minecraft.core.component.DataComponents.GLIDER);
    }

    public static boolean isArmorLike(net.minecraft.world.item.ItemStack stack) {
        return getArmorEquipmentSlot(stack) != null || stack.has(net.minecraft.core.component.DataComponents.GLIDER);
    }

    public static net.minecraft.world.entity.EquipmentSlot getArmorEquipmentSlot(
            net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.item.equipment.Equippable equippable =
                stack.get(net.minecraft.core.component.DataComponents.EQUIPPABLE);
        if (equippable != null && equippable.slot().isArmor()) {
            return equippable.slot();
        }
        return null;
    }

    private static boolean matchesCombatWeaponName(String path) {
        return hasNameToken(path, "sword")
                || hasNameToken(path, "katana")
                || hasNameToken(path, "blade")
                || hasNameToken(path, "dagger")
                || hasNameToken(path, "rapier")
                || hasNameToken(path, "spear")
                || hasNameToken(path, "mace")
                || hasNameToken(path, "trident")
                || hasNameToken(path, "crossbow")
                || hasNameToken(path, "gun")
                || hasNameToken(path, "rifle")
                || hasNameToken(path, "pistol")
                || hasNameToken(path, "staff")
                || hasNameToken(path, "scythe")
                || hasNameToken(path, "weapon")
                || hasQualifiedAxeWeaponName(path);
    }

    private static boolean hasQualifiedAxeWeaponName(String path) {
        return path.contains("battle_axe")
                || path.contains("battle-axe")
                || path.contains("battleaxe")
                || path.contains("war_axe")
                || path.contains("war-axe")
                || path.contains("waraxe")
                || path.contains("great_axe")
                || path.contains("great-axe")
                || path.contains("greataxe")
                || path.contains("double_axe")
                || path.contains("double-axe")
                || path.contains("doubleaxe")
                || path.contains("axe_hand")
                || path.contains("axe-hand")
                || path.contains("axehand")
                || path.endsWith("_axe_haki")
                || path.endsWith("-axe-haki");
    }

    private static boolean hasNameToken(String path, String token) {
        return path.equals(token)
                || path.endsWith(token)
                || path.contains("_" + token + "_")
                || path.contains("-" + token + "-")
                || path.startsWith(token + "_")
                || path.startsWith(token + "-")
                || path.endsWith("_" + token)
                || path.endsWith("-" + token);
    }

    private static boolean hasToolSuffix(String path, String token) {
        return hasNameToken(path, token) || path.endsWith("_" + token) || path.endsWith("-" + token);
    }

    private static String getItemPath(Item item) {
        net.minecraft.resources.Identifier id = BuiltInRegistries.ITEM.getKey(item);
        return id == null ? "" : id.getPath().toLowerCase(java.util.Locale.ROOT);
    }

    private static boolean hasWeaponClassName(Item item) {
        String className = item.getClass().getName().toLowerCase(java.util.Locale.ROOT);
        return className.contains(".weapon")
                || className.contains(".weapons")
                || className.contains("weapon")
                || className.contains("battleaxe")
                || className.contains("battle_axe");
    }

    // ==================== SETID HELPERS ====================

    /**
     * Gets the rarity chance pool for a SetID.
     * @param setIdKey The SetID key
     * @return The RarityChancePool, or null if not found
     */
    public static RarityChancePool getSetIdRarityPool(String setIdKey) {
        if (setIdKey == null) return null;
        return setIdRarityChancesMap.get(setIdKey);
    }

    /**
     * Checks if a SetID has a configured rarity pool.
     * @param setIdKey The SetID key
     * @return true if the SetID has a rarity pool
     */
    public static boolean hasSetIdRarityPool(String setIdKey) {
        if (setIdKey == null) return false;
        return setIdRarityChancesMap.containsKey(setIdKey);
    }

    /**
     * Gets the fixed rarity for a SetID.
     * @param setIdKey The SetID key
     * @return The ItemRarityTier, or null if not found
     */
    public static ItemRarityTier getSetIdFixedRarity(String setIdKey) {
        if (setIdKey == null) return null;
        return setIdFixedRaritiesMap.get(setIdKey);
    }

    /**
     * Checks if a SetID has a configured fixed rarity.
     * @param setIdKey The SetID key
     * @return true if the SetID has a fixed rarity
     */
    public static boolean hasSetIdFixedRarity(String setIdKey) {
        if (setIdKey == null) return false;
        return setIdFixedRaritiesMap.containsKey(setIdKey);
    }

    /**
     * Gets the attribute config for a SetID.
     * @param setIdKey The SetID key
     * @return The attribute config, or empty config if not found
     */
    public static ItemAttributeConfig getSetIdAttributes(String setIdKey) {
        if (setIdKey == null) return new ItemAttributeConfig();
        return setIdAttributesMap.getOrDefault(setIdKey, new ItemAttributeConfig());
    }

    /**
     * Gets the attribute config for an item.
     * @param itemId The item ID
     * @return The attribute config, or empty config if not found
     */
    public static ItemAttributeConfig getAttributesForItem(String itemId) {
        return rarityAttributesMap.getOrDefault(itemId, new ItemAttributeConfig());
    }

    /**
     * Gets the multiplier for a given rarity tier.
     * @param tier The rarity tier
     * @return The multiplier value
     */
    public static double getMultiplierForRarity(ItemRarityTier tier) {
        return switch (tier) {
            case COMMON -> COMMON_MULTIPLIER.get();
            case UNCOMMON -> UNCOMMON_MULTIPLIER.get();
            case RARE -> RARE_MULTIPLIER.get();
            case EPIC -> EPIC_MULTIPLIER.get();
            case LEGENDARY -> LEGENDARY_MULTIPLIER.get();
            case MYTHICAL -> MYTHICAL_MULTIPLIER.get();
            case SUPREME -> SUPREME_MULTIPLIER.get();
            default -> 1.0;
        };
    }

    public static int getAssignmentCount() {
        return rarityChancesMap.size() + internalFixedRaritiesMap.size() + customRaritiesMap.size();
    }

    /**
     * Serializes all current rarity configuration data to a compact JSON string.
     */
    public static String serializeConfigsToJson() {
        JsonObject root = new JsonObject();
        root.addProperty("disableConnectedToolPerks", DISABLE_CONNECTED_TOOL_PERKS.get());

        // rarityChances: itemId -> { RARITY -> weight, ... }
        JsonObject chancesObj = new JsonObject();
        for (Map.Entry<String, RarityChancePool> entry : rarityChancesMap.entrySet()) {
            JsonObject poolObj = new JsonObject();
            for (Map.Entry<ItemRarityTier, Integer> chance : entry.getValue().getChances().entrySet()) {
                poolObj.addProperty(chance.getKey().name(), chance.getValue());
            }
            chancesObj.add(entry.getKey(), poolObj);
        }
        root.add("rarityChances", chancesObj);

        // fixedRarities: itemId -> RARITY
        JsonObject fixedObj = new JsonObject();
        for (Map.Entry<String, ItemRarityTier> entry : internalFixedRaritiesMap.entrySet()) {
            fixedObj.addProperty(entry.getKey(), entry.getValue().name());
        }
        for (Map.Entry<String, ItemRarityTier> entry : customRaritiesMap.entrySet()) {
            fixedObj.addProperty(entry.getKey(), entry.getValue().name());
        }
        root.add("fixedRarities", fixedObj);

        // rarityAttributes: itemId -> attribute object
        JsonObject attrsObj = new JsonObject();
        for (Map.Entry<String, ItemAttributeConfig> entry : rarityAttributesMap.entrySet()) {
            attrsObj.add(entry.getKey(), serializeAttributeConfig(entry.getValue()));
        }
        root.add("rarityAttributes", attrsObj);

        // setIdRarityChances: setIdKey -> { RARITY -> weight, ... }
        JsonObject setIdChancesObj = new JsonObject();
        for (Map.Entry<String, RarityChancePool> entry : setIdRarityChancesMap.entrySet()) {
            JsonObject poolObj = new JsonObject();
            for (Map.Entry<ItemRarityTier, Integer> chance : entry.getValue().getChances().entrySet()) {
                poolObj.addProperty(chance.getKey().name(), chance.getValue());
            }
            setIdChancesObj.add(entry.getKey(), poolObj);
        }
        root.add("setIdRarityChances", setIdChancesObj);

        // setIdFixedRarities: setIdKey -> RARITY
        JsonObject setIdFixedObj = new JsonObject();
        for (Map.Entry<String, ItemRarityTier> entry : setIdFixedRaritiesMap.entrySet()) {
            setIdFixedObj.addProperty(entry.getKey(), entry.getValue().name());
        }
        root.add("setIdFixedRarities", setIdFixedObj);

        // setIdAttributes: setIdKey -> attribute object
        JsonObject setIdAttrsObj = new JsonObject();
        for (Map.Entry<String, ItemAttributeConfig> entry : setIdAttributesMap.entrySet()) {
            setIdAttrsObj.add(entry.getKey(), serializeAttributeConfig(entry.getValue()));
        }
        root.add("setIdAttributes", setIdAttrsObj);

        // utilityBuffs: connected detector perk config
        root.add("utilityBuffs", com.torrovex.utility.UtilityPerkManager.serializeConfig());

        return root.toString();
    }

}
