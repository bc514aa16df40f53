package com.torrovex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrovex.ItemRarityMod;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.utility.UtilityPerkManager;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ModConfigSpec;

public class RarityConfig {

    // ========== JSON Config Storage ==========

    /**
     * Represents a weighted pool of rarity chances
     */
    public static class RarityChancePool {
        private Map<ItemRarityTier, Integer> chances = new LinkedHashMap<>();
        public void addChance(ItemRarityTier rarity, int chance) { if (chance > 0) chances.put(rarity, chance); }
        public Map<ItemRarityTier, Integer> getChances() { return chances; }
        public int getTotalWeight() { return chances.values().stream().mapToInt(Integer::intValue).sum(); }
        public boolean isEmpty() { return chances.isEmpty(); }
    }

    public static class ItemAttributeConfig {
        public double attackDamageBonus = 0; public double attackSpeedBonus = 0;
        public double armorBonus = 0; public double armorToughnessBonus = 0;
        public double maxHealthBonus = 0; public double movementSpeedBonus = 0;
        public double knockbackResistanceBonus = 0; public double luckBonus = 0;
        public double miningSpeedBonus = 0;
        public List<String> customLore = new ArrayList<>();
        public boolean hasAnyBonus() {
            return attackDamageBonus != 0 || attackSpeedBonus != 0 || armorBonus != 0 ||
                    armorToughnessBonus != 0 || maxHealthBonus != 0 || movementSpeedBonus != 0 ||
                    knockbackResistanceBonus != 0 || luckBonus != 0 || miningSpeedBonus != 0;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();
    public static final String NBT_RARITY_KEY = "SolsItemRarity";

    // ========== TOML Config Values ==========

    public static final ModConfigSpec COMMON_SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue SHOW_RARITY_IN_TOOLTIP;
    public static final ModConfigSpec.BooleanValue SHOW_ATTRIBUTE_BONUSES;
    public static final ModConfigSpec.BooleanValue SHOW_CUSTOM_BORDERS;
    public static final ModConfigSpec.BooleanValue ENABLE_CHROMA_TEXT_EFFECTS;
    public static final ModConfigSpec.BooleanValue ENABLE_ANIMATED_BORDERS;
    public static final ModConfigSpec.ConfigValue<String> BORDER_RENDER_MODE;
    public static final ModConfigSpec.BooleanValue COLOR_ITEM_NAMES;
    public static final ModConfigSpec.BooleanValue APPLY_ATTRIBUTE_MODIFIERS;
    public static final ModConfigSpec.BooleanValue DISABLE_CONNECTED_TOOL_PERKS;
    public static final ModConfigSpec.DoubleValue RAINBOW_SPEED;
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_RARITY;

    public static final ModConfigSpec.DoubleValue COMMON_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue UNCOMMON_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue RARE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue EPIC_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue LEGENDARY_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue MYTHICAL_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue SUPREME_MULTIPLIER;

    // Default pool weights
    public static final ModConfigSpec.IntValue DEFAULT_POOL_COMMON;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_UNCOMMON;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_RARE;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_EPIC;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_LEGENDARY;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_MYTHICAL;
    public static final ModConfigSpec.IntValue DEFAULT_POOL_SUPREME;

    // ========== Synced config values ==========

    private static volatile Boolean syncedDisableConnectedToolPerks = null;

    // ========== Multi-Config Maps ==========

    private static volatile Map<String, RarityChancePool> rarityChancesMap = new HashMap<>();
    private static volatile Map<String, ItemRarityTier> internalFixedRaritiesMap = new HashMap<>();
    private static volatile Map<String, ItemRarityTier> customRaritiesMap = new HashMap<>();
    private static volatile Map<String, ItemAttributeConfig> rarityAttributesMap = new HashMap<>();
    private static volatile Map<String, RarityChancePool> setIdRarityChancesMap = new HashMap<>();
    private static volatile Map<String, ItemRarityTier> setIdFixedRaritiesMap = new HashMap<>();
    private static volatile Map<String, ItemAttributeConfig> setIdAttributesMap = new HashMap<>();
    private static Path configDir;

    // ========== Config Version ==========
    private static final int CURRENT_CONFIG_VERSION = 6;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment("Sol's Item Rarity - Configuration", "Author: modauthor")
                .push("general");

        ENABLED = builder.comment("Enable or disable the entire mod")
                .define("enabled", true);

        SHOW_RARITY_IN_TOOLTIP = builder.comment("Show the rarity tier in item tooltips")
                .define("showRarityInTooltip", true);

        SHOW_ATTRIBUTE_BONUSES = builder.comment("Show attribute bonus information in tooltips")
                .define("showAttributeBonuses", true);

        SHOW_CUSTOM_BORDERS = builder.comment("Show custom colored borders around items based on rarity")
                .define("showCustomBorders", true);

        ENABLE_CHROMA_TEXT_EFFECTS = builder.comment("Enable animated/chroma text effects for item names, tooltip rarity text, and bonus headers",
                        "Disable this to use static rarity colors for better FPS.")
                .define("enableChromaTextEffects", true);

        ENABLE_ANIMATED_BORDERS = builder.comment("Enable animated border effects such as pulsing glow, sparkles, particles, and traveling lights",
                        "Disable this to keep rarity borders visible but cheaper to render.")
                .define("enableAnimatedBorders", true);

        BORDER_RENDER_MODE = builder.comment("Controls how custom item borders are rendered",
                        "FULL = decorative animated borders, SIMPLE = lighter framed borders, STATIC = plain static frames, OFF = no custom borders")
                .define("borderRenderMode", "FULL");

        COLOR_ITEM_NAMES = builder.comment("Color item names based on their rarity")
                .define("colorItemNames", true);

        APPLY_ATTRIBUTE_MODIFIERS = builder.comment("Apply attribute modifiers based on rarity")
                .define("applyAttributeModifiers", true);

        DISABLE_CONNECTED_TOOL_PERKS = builder.comment("Compatibility option for vein-mining, ore-excavation, tree-felling, or area-digging mods.",
                        "false = Vein Miner, Timber, and Excavation work normally (default).",
                        "true = disables only Vein Miner, Timber, and Excavation.",
                        "Break Efficiency, Durability Guard, and hoe perks remain enabled.")
                .define("disableConnectedToolPerks", false);

        RAINBOW_SPEED = builder.comment("Speed of the rainbow/chroma color cycle (lower = faster)")
                .defineInRange("rainbowSpeed", 1500.0, 100.0, 10000.0);

        DEFAULT_RARITY = builder.comment("Default rarity for items not in any config",
                        "Options: COMMON, UNCOMMON, RARE, EPIC, LEGENDARY, MYTHICAL, SUPREME")
                .define("defaultRarity", "COMMON");

        builder.pop();

        builder.comment("Attribute multipliers for each rarity tier",
                        "Higher rarity = stronger stat bonuses")
                .push("multipliers");

        COMMON_MULTIPLIER = builder.defineInRange("common", 1.0, 0.1, 10.0);
        UNCOMMON_MULTIPLIER = builder.defineInRange("uncommon", 1.15, 0.1, 10.0);
        RARE_MULTIPLIER = builder.defineInRange("rare", 1.25, 0.1, 10.0);
        EPIC_MULTIPLIER = builder.defineInRange("epic", 1.5, 0.1, 10.0);
        LEGENDARY_MULTIPLIER = builder.defineInRange("legendary", 2.0, 0.1, 10.0);
        MYTHICAL_MULTIPLIER = builder.defineInRange("mythical", 3.0, 0.1, 10.0);
        SUPREME_MULTIPLIER = builder.defineInRange("supreme", 5.0, 0.1, 20.0);

        builder.pop();

        // ---- Default pool weights ----
        // These control the automatic rarity roll given to every modded weapon
        // and armor item that does NOT appear in rarity_chances.json.
        // Weights are relative — higher = more common. Set any to 0 to exclude
        // that tier from the auto-pool.
        builder.comment("Roll weights for the automatic rarity pool applied to modded weapons and armor",
                        "that are not listed in rarity_chances.json.",
                        "These are relative weights — e.g. 30 common vs 1 supreme means supreme is 30x rarer.",
                        "Set a tier to 0 to exclude it from the auto-pool entirely.")
                .push("defaultPool");

        DEFAULT_POOL_COMMON     = builder.comment("Weight for COMMON    (default: 30)").defineInRange("common",     30, 0, 10000);
        DEFAULT_POOL_UNCOMMON   = builder.comment("Weight for UNCOMMON  (default: 28)").defineInRange("uncommon",   28, 0, 10000);
        DEFAULT_POOL_RARE       = builder.comment("Weight for RARE      (default: 22)").defineInRange("rare",       22, 0, 10000);
        DEFAULT_POOL_EPIC       = builder.comment("Weight for EPIC      (default: 12)").defineInRange("epic",       12, 0, 10000);
        DEFAULT_POOL_LEGENDARY  = builder.comment("Weight for LEGENDARY (default: 5)") .defineInRange("legendary",  5,  0, 10000);
        DEFAULT_POOL_MYTHICAL   = builder.comment("Weight for MYTHICAL  (default: 2)") .defineInRange("mythical",   2,  0, 10000);
        DEFAULT_POOL_SUPREME    = builder.comment("Weight for SUPREME   (default: 1)") .defineInRange("supreme",    1,  0, 10000);

        builder.pop();

        COMMON_SPEC = builder.build();
    }

    // ========== Public Getters ==========

    public static String getBorderRenderMode() {
        String mode = BORDER_RENDER_MODE.get();
        if (mode == null) return "FULL";
        mode = mode.trim().toUpperCase(Locale.ROOT);
        return switch (mode) {
            case "FULL", "SIMPLE", "STATIC", "OFF" -> mode;
            default -> "FULL";
        };
    }

    public static boolean areCustomBordersEnabled() {
        return ENABLED.get() && SHOW_CUSTOM_BORDERS.get() && !"OFF".equals(getBorderRenderMode());
    }

    public static boolean areAnimatedBordersEnabled() {
        return ENABLE_ANIMATED_BORDERS.get() && "FULL".equals(getBorderRenderMode());
    }

    public static boolean areChromaTextEffectsEnabled() {
        return ENABLE_CHROMA_TEXT_EFFECTS.get();
    }

    public static boolean areConnectedToolPerksDisabled() {
        Boolean synced = syncedDisableConnectedToolPerks;
        if (synced != null) return synced;
        return DISABLE_CONNECTED_TOOL_PERKS.get();
    }

    public static boolean areConnectedToolPerksDisabled(ItemStack stack) {
        return areConnectedToolPerksDisabled() || isToolCompatibilityBlacklisted(stack);
    }

    public static boolean isToolCompatibilityBlacklisted(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && UtilityPerkManager.isToolCompatibilityBlacklisted(id.getNamespace(), id.toString());
    }

    // ========== Config Loading ==========

    public static void loadJsonConfigs(Path configDirectory) {
        configDir = configDirectory.resolve("solsitemrarity");

        try {
            Files.createDirectories(configDir);
            ItemRarityMod.LOGGER.info("Config directory: {}", configDir.toAbsolutePath());
        } catch (IOException e) {
            ItemRarityMod.LOGGER.error("Failed to create config directory", e);
        }

        // Version check: if all files are missing → fresh install.
        // Otherwise migrate the existing files if needed.
        boolean freshInstall = !Files.exists(configDir.resolve("config_version.json"))
                && !Files.exists(configDir.resolve("rarity_chances.json"))
                && !Files.exists(configDir.resolve("custom_rarities.json"))
                && !Files.exists(configDir.resolve("fixed_rarities.json"))
                && !Files.exists(configDir.resolve("rarity_attributes.json"));

        if (freshInstall) {
            createDefaultRarityChances(configDir.resolve("rarity_chances.json"));
            createDefaultCustomRarities(configDir.resolve("custom_rarities.json"));
            createDefaultRarityAttributes(configDir.resolve("rarity_attributes.json"));
            writeVersionFile(CURRENT_CONFIG_VERSION);
        } else {
            migrateConfigsIfNeeded();
        }

        // The instructions file is created on every load
        createInstructionsFile();

        initInternalFixedRarities();

        loadRarityChances();
        loadCustomRarities();
        loadRarityAttributes();
        UtilityPerkManager.loadConfig(configDir);
        loadSetIdRarityChances();
        loadSetIdFixedRarities();
        loadSetIdAttributes();
    }

    private static void loadRarityChances() {
        Path file = configDir.resolve("rarity_chances.json");
        if (!Files.exists(file)) { createDefaultRarityChances(file); writeVersionFile(CURRENT_CONFIG_VERSION); }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, RarityChancePool> newMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String itemId = entry.getKey();
                JsonObject poolObj = entry.getValue().getAsJsonObject();
                RarityChancePool pool = new RarityChancePool();
                for (Map.Entry<String, JsonElement> chance : poolObj.entrySet()) {
                    ItemRarityTier rarity = ItemRarityTier.fromString(chance.getKey());
                    int weight = chance.getValue().getAsInt();
                    pool.addChance(rarity, weight);
                }
                newMap.put(itemId, pool);
            }
            rarityChancesMap = newMap;
            ItemRarityMod.LOGGER.info("Loaded {} rarity chance pools from rarity_chances.json", rarityChancesMap.size());
        } catch (Exception e) { ItemRarityMod.LOGGER.error("Failed to load rarity_chances.json", e); }
    }

    private static void loadCustomRarities() {
        Path file = configDir.resolve("custom_rarities.json");
        if (!Files.exists(file)) { createDefaultCustomRarities(file); }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, ItemRarityTier> newMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String itemId = entry.getKey();
                String rarityStr = entry.getValue().getAsString();
                ItemRarityTier rarity = ItemRarityTier.fromString(rarityStr);
                newMap.put(itemId, rarity);
            }
            customRaritiesMap = newMap;
            ItemRarityMod.LOGGER.info("Loaded {} custom rarities from custom_rarities.json", customRaritiesMap.size());
        } catch (Exception e) { ItemRarityMod.LOGGER.error("Failed to load custom_rarities.json", e); }
    }

    private static void loadRarityAttributes() {
        Path file = configDir.resolve("rarity_attributes.json");
        if (!Files.exists(file)) { createDefaultRarityAttributes(file); writeVersionFile(CURRENT_CONFIG_VERSION); }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, ItemAttributeConfig> newMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String itemId = entry.getKey();
                JsonObject attrObj = entry.getValue().getAsJsonObject();
                ItemAttributeConfig config = parseAttributeConfig(attrObj);
                newMap.put(itemId, config);
            }
            rarityAttributesMap = newMap;
            ItemRarityMod.LOGGER.info("Loaded {} attribute configs from rarity_attributes.json", rarityAttributesMap.size());
        } catch (Exception e) { ItemRarityMod.LOGGER.error("Failed to load rarity_attributes.json", e); }
    }

    // ========== SetID Loaders ==========

    private static void loadSetIdRarityChances() {
        Path file = configDir.resolve("setid_raritychances.json");
        if (!Files.exists(file)) { writeFormattedJsonFile(file, "{}"); }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, RarityChancePool> newMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String itemId = entry.getKey();
                String internalKey = parseSetIdConfigKey(itemId);
                if (internalKey == null) { ItemRarityMod.LOGGER.warn("Invalid SetID key format: '{}'. Expected 'modid:item{{SetID:value}}'", itemId); continue; }
                JsonObject poolObj = entry.getValue().getAsJsonObject();
                RarityChancePool pool = new RarityChancePool();
                for (Map.Entry<String, JsonElement> chance : poolObj.entrySet()) {
                    ItemRarityTier rarity = ItemRarityTier.fromString(chance.getKey());
                    int weight = chance.getValue().getAsInt();
                    pool.addChance(rarity, weight);
                }
                newMap.put(internalKey, pool);
            }
            setIdRarityChancesMap = newMap;
            ItemRarityMod.LOGGER.info("Loaded {} SetID rarity chance pools", setIdRarityChancesMap.size());
        } catch (Exception e) { ItemRarityMod.LOGGER.error("Failed to load setid_raritychances.json", e); }
    }

    private static void loadSetIdFixedRarities() {
        Path file = configDir.resolve("setid_fixed-rarities.json");
        if (!Files.exists(file)) { writeFormattedJsonFile(file, "{}"); }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, ItemRarityTier> newMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String itemId = entry.getKey();
                String internalKey = parseSetIdConfigKey(itemId);
                if (internalKey == null) { ItemRarityMod.LOGGER.warn("Invalid SetID key format: '{}'. Expected 'modid:item{{SetID:value}}'", itemId); continue; }
                String rarityStr = entry.getValue().getAsString();
                ItemRarityTier rarity = ItemRarityTier.fromString(rarityStr);
                newMap.put(internalKey, rarity);
            }
            setIdFixedRaritiesMap = newMap;
            ItemRarityMod.LOGGER.info("Loaded {} SetID fixed rarities", setIdFixedRaritiesMap.size());
        } catch (Exception e) { ItemRarityMod.LOGGER.error("Failed to load setid_fixed-rarities.json", e); }
    }

    private static void loadSetIdAttributes() {
        Path file = configDir.resolve("setid_attributes.json");
        if (!Files.exists(file)) { writeFormattedJsonFile(file, "{}"); }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, ItemAttributeConfig> newMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String itemId = entry.getKey();
                String internalKey = parseSetIdConfigKey(itemId);
                if (internalKey == null) { ItemRarityMod.LOGGER.warn("Invalid SetID key format: '{}'. Expected 'modid:item{{SetID:value}}'", itemId); continue; }
                JsonObject attrObj = entry.getValue().getAsJsonObject();
                ItemAttributeConfig config = parseAttributeConfig(attrObj);
                newMap.put(internalKey, config);
            }
            setIdAttributesMap = newMap;
            ItemRarityMod.LOGGER.info("Loaded {} SetID attribute configs", setIdAttributesMap.size());
        } catch (Exception e) { ItemRarityMod.LOGGER.error("Failed to load setid_attributes.json", e); }
    }

    // Turns "modid:item{SetID:value}" into the internal key "modid:item|value", or null if malformed
    private static String parseSetIdConfigKey(String key) {
        if (key == null) return null;
        int braceStart = key.indexOf("{SetID:");
        if (braceStart == -1) return null;
        int braceEnd = key.indexOf("}", braceStart);
        if (braceEnd == -1) return null;
        String itemId = key.substring(0, braceStart).trim();
        String setIdValue = key.substring(braceStart + 7, braceEnd).trim();
        if (setIdValue.startsWith("\"") && setIdValue.endsWith("\"")) {
            setIdValue = setIdValue.substring(1, setIdValue.length() - 1);
        }
        if (itemId.isEmpty() || setIdValue.isEmpty()) return null;
        return itemId + "|" + setIdValue;
    }

    private static ItemAttributeConfig parseAttributeConfig(JsonObject attrObj) {
        ItemAttributeConfig config = new ItemAttributeConfig();
        
        if (attrObj.has("attackDamageBonus")) {
            config.attackDamageBonus = attrObj.get("attackDamageBonus").getAsDouble();
        }
        if (attrObj.has("attackSpeedBonus")) {
            config.attackSpeedBonus = attrObj.get("attackSpeedBonus").getAsDouble();
        }
        if (attrObj.has("armorBonus")) {
            config.armorBonus = attrObj.get("armorBonus").getAsDouble();
        }
        if (attrObj.has("armorToughnessBonus")) {
            config.armorToughnessBonus = attrObj.get("armorToughnessBonus").getAsDouble();
        }
        if (attrObj.has("maxHealthBonus")) {
            config.maxHealthBonus = attrObj.get("maxHealthBonus").getAsDouble();
        }
        if (attrObj.has("movementSpeedBonus")) {
            config.movementSpeedBonus = attrObj.get("movementSpeedBonus").getAsDouble();
        }
        if (attrObj.has("knockbackResistanceBonus")) {
            config.knockbackResistanceBonus = attrObj.get("knockbackResistanceBonus").getAsDouble();
        }
        if (attrObj.has("luckBonus")) {
            config.luckBonus = attrObj.get("luckBonus").getAsDouble();
        }
        if (attrObj.has("miningSpeedBonus")) {
            config.miningSpeedBonus = attrObj.get("miningSpeedBonus").getAsDouble();
        }
        if (attrObj.has("customLore")) {
            JsonArray loreArray = attrObj.getAsJsonArray("customLore");
            for (JsonElement loreElement : loreArray) {
                config.customLore.add(loreElement.getAsString());
            }
        }
        
        return config;
    }

    private static void createDefaultRarityChances(Path file) {
        writeFormattedJsonFile(file, buildDefaultRarityChancesString());
    }

    private static void createDefaultCustomRarities(Path file) {
        writeFormattedJsonFile(file, "{\n}");
    }

    private static void createDefaultRarityAttributes(Path file) {
        writeFormattedJsonFile(file, buildDefaultRarityAttributesString());
    }
    // ========== VERSIONED CONFIG MIGRATION SYSTEM ==========
    
    /**
     * Check config version and run any needed migrations, in order, up to version 6.
     */
    private static void migrateConfigsIfNeeded() {
        try {
            int fileVersion = readConfigVersion();
            
            if (fileVersion >= CURRENT_CONFIG_VERSION) {
                // Already up to date, no migrations needed
                return;
            }
            
            ItemRarityMod.LOGGER.info("Config version {} is behind current version {}. Running migrations...", 
                fileVersion, CURRENT_CONFIG_VERSION);
            
            // Run each migration in order
            if (fileVersion < 1) migrateToV1();
            if (fileVersion < 2) migrateToV2();
            if (fileVersion < 3) migrateToV3();
            if (fileVersion < 4) migrateToV4();
            if (fileVersion < 5) migrateToV5();
            if (fileVersion < 6) migrateToV6();

            writeVersionFile(CURRENT_CONFIG_VERSION);
            ItemRarityMod.LOGGER.info("Config migration complete! Version is now {}.", CURRENT_CONFIG_VERSION);
            
        } catch (Exception e) {
            ItemRarityMod.LOGGER.error("Config migration failed! The config version is kept, so it runs again on the next load. Error: {}", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Migration v0 -> v1: Add new default item entries to existing configs.
     * Merges new defaults into user's rarity_chances, fixed_rarities, and rarity_attributes
     * without overwriting any existing user entries.
     */
    private static void migrateToV1() {
        ItemRarityMod.LOGGER.info("Running migration: v0 -> v1 (default item entries)");
        
        // Merge new entries into rarity_chances.json
        mergeDefaultsIntoFile("rarity_chances.json", 
            JsonParser.parseString(buildDefaultRarityChancesString()).getAsJsonObject());
        
        // Merge new entries into fixed_rarities.json (only if file exists already)
        Path fixedPath = configDir.resolve("fixed_rarities.json");
        if (Files.exists(fixedPath)) {
            mergeDefaultsIntoFile("fixed_rarities.json",
                JsonParser.parseString(buildDefaultFixedRaritiesString()).getAsJsonObject());
        }
        
        // Merge new entries into rarity_attributes.json
        mergeDefaultsIntoFile("rarity_attributes.json",
            JsonParser.parseString(buildDefaultRarityAttributesString()).getAsJsonObject());
    }
    
    /**
     * Migration v1 -> v2: Rename fixed_rarities -> custom_rarities.
     * - Read existing fixed_rarities.json, extract entries that differ from built-in defaults
     * - Write those into custom_rarities.json
     * - Delete old fixed_rarities.json
     * - Remove old .backup files and _instruction.txt
     * - Merge new defaults into rarity_chances.json and rarity_attributes.json
     */
    private static void migrateToV2() {
        ItemRarityMod.LOGGER.info("Running migration: v1 -> v2 (internal fixed rarities + custom_rarities.json)");
        
        Path fixedPath = configDir.resolve("fixed_rarities.json");
        Path customPath = configDir.resolve("custom_rarities.json");
        
        // Migrate custom entries from fixed_rarities to custom_rarities
        if (Files.exists(fixedPath)) {
            try (Reader reader = Files.newBufferedReader(fixedPath, StandardCharsets.UTF_8)) {
                JsonObject existingFixed = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject defaults = JsonParser.parseString(buildDefaultFixedRaritiesString()).getAsJsonObject();
                
                JsonObject customEntries = new JsonObject();
                int migrated = 0;
                
                for (Map.Entry<String, JsonElement> entry : existingFixed.entrySet()) {
                    String itemId = entry.getKey();
                    String userRarity = entry.getValue().getAsString();
                    
                    if (defaults.has(itemId)) {
                        String defaultRarity = defaults.get(itemId).getAsString();
                        if (!userRarity.equalsIgnoreCase(defaultRarity)) {
                            // User changed a default rarity = custom override
                            customEntries.addProperty(itemId, userRarity);
                            migrated++;
                        }
                        // If user left it unchanged, no need to migrate (now internal default)
                    } else {
                        // Entry not in defaults at all = custom entry
                        customEntries.addProperty(itemId, userRarity);
                        migrated++;
                    }
                }
                
                // Write the custom_rarities.json
                writeFormattedJsonFile(customPath, GSON.toJson(customEntries));
                
                if (migrated > 0) {
                    ItemRarityMod.LOGGER.info("Migration: Migrated {} custom entries from fixed_rarities.json to custom_rarities.json", migrated);
                } else {
                    ItemRarityMod.LOGGER.info("Migration: No custom entries to migrate. custom_rarities.json created empty.");
                }
            } catch (Exception e) {
                ItemRarityMod.LOGGER.error("Failed to read fixed_rarities.json during migration: {}", e.getMessage());
                // Still create empty custom_rarities.json
                if (!Files.exists(customPath)) {
                    writeFormattedJsonFile(customPath, "{\n}");
                }
                // Keep fixed_rarities.json and the old version, so the migration runs again once it can be read
                throw new IllegalStateException("fixed_rarities.json could not be migrated", e);
            }
            
            // Delete old fixed_rarities.json
            try {
                Files.deleteIfExists(fixedPath);
                ItemRarityMod.LOGGER.info("Migration: Deleted old fixed_rarities.json");
            } catch (IOException e) {
                ItemRarityMod.LOGGER.warn("Could not delete fixed_rarities.json: {}", e.getMessage());
            }
        } else {
            // No fixed_rarities.json existed -- just create empty custom_rarities.json
            if (!Files.exists(customPath)) {
                writeFormattedJsonFile(customPath, "{\n}");
            }
        }
        
        // Remove old .backup files from renamed configs
        String[] oldBackups = {"rarity_chances.json.backup", "fixed_rarities.json.backup", 
                               "rarity_attributes.json.backup"};
        for (String backup : oldBackups) {
            try {
                Files.deleteIfExists(configDir.resolve(backup));
            } catch (IOException ignored) {}
        }
        
        // Remove old _instruction.txt file
        try {
            Files.deleteIfExists(configDir.resolve("_instruction.txt"));
        } catch (IOException ignored) {}
        
        // Merge any new defaults into the main config files
        mergeDefaultsIntoFile("rarity_chances.json",
            JsonParser.parseString(buildDefaultRarityChancesString()).getAsJsonObject());
        mergeDefaultsIntoFile("rarity_attributes.json",
            JsonParser.parseString(buildDefaultRarityAttributesString()).getAsJsonObject());
    }
    
    /**
     * Merge default entries into an existing JSON config file.
     * Only adds entries that don't already exist. NEVER overwrites user values.
     */
    private static void mergeDefaultsIntoFile(String filename, JsonObject defaults) {
        Path file = configDir.resolve(filename);
        
        if (!Files.exists(file)) {
            // File doesn't exist at all -- create it with defaults
            writeFormattedJsonFile(file, GSON.toJson(defaults));
            ItemRarityMod.LOGGER.info("Recreated missing {}", filename);
            return;
        }
        
        try (Reader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file.toFile()), StandardCharsets.UTF_8))) {
            JsonObject existing = JsonParser.parseReader(reader).getAsJsonObject();
            int added = 0;
            
            for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
                if (!existing.has(entry.getKey())) {
                    existing.add(entry.getKey(), entry.getValue());
                    added++;
                }
            }
            
            if (added > 0) {
                writeFormattedJsonFile(file, GSON.toJson(existing));
                ItemRarityMod.LOGGER.info("Migration: Added {} new entries to {}", added, filename);
            } else {
                ItemRarityMod.LOGGER.info("Migration: {} is already up to date", filename);
            }
        } catch (Exception e) {
            ItemRarityMod.LOGGER.error("Failed to merge defaults into {}: {}", filename, e.getMessage());
            throw new IllegalStateException("Failed to merge defaults into " + filename, e);
        }
    }

    /**
     * Migration v2 -> v3: Merge newly-added default items into the user's existing
     * rarity_chances.json and rarity_attributes.json.
     */
    private static void migrateToV3() {
        ItemRarityMod.LOGGER.info("Running migration: v2 -> v3 (Minecraft 1.21/1.21.1 content expansion)");

        mergeDefaultsIntoFile("rarity_chances.json",
            JsonParser.parseString(buildDefaultRarityChancesString()).getAsJsonObject());
        mergeDefaultsIntoFile("rarity_attributes.json",
            JsonParser.parseString(buildDefaultRarityAttributesString()).getAsJsonObject());
    }

        /**
         * Migration v3 -> v4: Replace the vanilla axe entries in rarity_attributes.json
         * with a miningSpeedBonus-only entry, overwriting any existing values.
         */
        private static void migrateToV4() {
                ItemRarityMod.LOGGER.info("Running migration: v3 -> v4 (tool-aligned rarity bonuses)");
                migrateVanillaAxeAttributes();

                // Remove old _instruction.txt file
                try { Files.deleteIfExists(configDir.resolve("_instruction.txt")); } catch (IOException ignored) {}
        }

        private static void migrateVanillaAxeAttributes() {
                Path file = configDir.resolve("rarity_attributes.json");
                if (!Files.exists(file)) return;

                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        JsonObject existing = JsonParser.parseReader(reader).getAsJsonObject();

                        String[] axes = {
                                "minecraft:wooden_axe",
                                "minecraft:stone_axe",
                                "minecraft:iron_axe",
                                "minecraft:golden_axe",
                                "minecraft:diamond_axe",
                                "minecraft:netherite_axe"
                        };

                        // Overwrite each axe entry with a mining-speed-only bonus.
                        for (String itemId : axes) {
                                JsonObject toolBonus = new JsonObject();
                                toolBonus.addProperty("miningSpeedBonus", 0.03);
                                existing.add(itemId, toolBonus);
                        }

                        writeFormattedJsonFile(file, GSON.toJson(existing));
                } catch (Exception e) {
                        ItemRarityMod.LOGGER.error("Failed to migrate vanilla axe bonuses: {}", e.getMessage());
                }
        }

        /**
         * Migration v4 -> v5: Drop the axe entries written by v4 if they are still unchanged.
         */
        private static void migrateToV5() {
                ItemRarityMod.LOGGER.info("Running migration: v4 -> v5 (utility perk defaults)");
                removeDefaultToolMiningSpeedAttributes();
                try { Files.deleteIfExists(configDir.resolve("_instruction.txt")); } catch (IOException ignored) {}
        }

        private static void migrateToV6() {
                ItemRarityMod.LOGGER.info("Running migration: v5 -> v6 (Minecraft 1.21.2-1.21.11 content expansion)");

                // Add newly introduced default item IDs.
                mergeDefaultsIntoFile("rarity_chances.json",
                        JsonParser.parseString(buildDefaultRarityChancesString()).getAsJsonObject());
                mergeDefaultsIntoFile("rarity_attributes.json",
                        JsonParser.parseString(buildDefaultRarityAttributesString()).getAsJsonObject());

                try { Files.deleteIfExists(configDir.resolve("_instruction.txt")); } catch (IOException ignored) {}
        }

        private static void removeDefaultToolMiningSpeedAttributes() {
                Path file = configDir.resolve("rarity_attributes.json");
                if (!Files.exists(file)) return;

                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        JsonObject existing = JsonParser.parseReader(reader).getAsJsonObject();
                        String[] vanillaTools = {
                                "minecraft:wooden_axe",
                                "minecraft:stone_axe",
                                "minecraft:iron_axe",
                                "minecraft:golden_axe",
                                "minecraft:diamond_axe",
                                "minecraft:netherite_axe"
                        };

                        boolean changed = false;
                        for (String itemId : vanillaTools) {
                                if (!existing.has(itemId) || !existing.get(itemId).isJsonObject()) continue;
                                JsonObject obj = existing.getAsJsonObject(itemId);
                                if (obj.size() == 1 && obj.has("miningSpeedBonus")
                                        && Math.abs(obj.get("miningSpeedBonus").getAsDouble() - 0.03) < 1.0e-6) {
                                        existing.remove(itemId);
                                        changed = true;
                                }
                        }

                        if (changed) {
                                writeFormattedJsonFile(file, GSON.toJson(existing));
                        }
                } catch (Exception e) {
                        ItemRarityMod.LOGGER.error("Failed to migrate default tool mining speed bonuses: {}", e.getMessage());
                }
        }

    // ========== CONFIG VERSION FILE HELPERS ==========
    
    /**
     * Read the config version from config_version.json.
     * Returns 0 if the file doesn't exist or can't be read.
     */
    private static int readConfigVersion() {
        Path versionFile = configDir.resolve("config_version.json");
        if (!Files.exists(versionFile)) {
            return 0;
        }
        try (Reader reader = Files.newBufferedReader(versionFile, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            return obj.has("version") ? obj.get("version").getAsInt() : 0;
        } catch (Exception e) {
            ItemRarityMod.LOGGER.warn("Could not read config_version.json, assuming version 0");
            return 0;
        }
    }
    
    /**
     * Write the given config version to config_version.json.
     */
    private static void writeVersionFile(int version) {
        Path versionFile = configDir.resolve("config_version.json");
        JsonObject obj = new JsonObject();
        obj.addProperty("version", version);
        obj.addProperty("_comment", "Auto-managed by Wren's Item Rarity. Do NOT edit manually.");
        writeFormattedJsonFile(versionFile, GSON.toJson(obj));
    }

    private static void initInternalFixedRarities() {
        Map<String, ItemRarityTier> map = new HashMap<>();
        JsonObject json = JsonParser.parseString(buildDefaultFixedRaritiesString()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            map.put(entry.getKey(), ItemRarityTier.fromString(entry.getValue().getAsString()));
        }
        internalFixedRaritiesMap = map;
        ItemRarityMod.LOGGER.info("Initialized {} internal fixed rarities", map.size());
    }

    // Every vanilla weapon and armor id of the default attributes gets the same weighted pool.
    private static String buildDefaultRarityChancesString() {
        String[] itemIds = JsonParser.parseString(buildDefaultRarityAttributesString()).getAsJsonObject()
                .keySet().toArray(new String[0]);
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        for (int i = 0; i < itemIds.length; i++) {
            sb.append("  \"").append(itemIds[i]).append("\": { \"COMMON\": 20, \"UNCOMMON\": 25, \"RARE\": 25, \"EPIC\": 20, \"LEGENDARY\": 8, \"MYTHICAL\": 2 }");
            sb.append(i < itemIds.length - 1 ? ",\n" : "\n");
        }
        sb.append("}");
        return sb.toString();
    }

    // Hardcoded vanilla fixed rarities; custom_rarities.json overrides them.
    private static String buildDefaultFixedRaritiesString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("  \"minecraft:emerald\": \"RARE\",\n");
        sb.append("  \"minecraft:diamond\": \"EPIC\",\n");
        sb.append("  \"minecraft:netherite_ingot\": \"LEGENDARY\",\n");
        sb.append("  \"minecraft:nether_star\": \"MYTHICAL\",\n");
        sb.append("  \"minecraft:dragon_egg\": \"SUPREME\"\n");
        sb.append("}");
        return sb.toString();
    }

    private static String buildDefaultRarityAttributesString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("  \"minecraft:wooden_sword\": { \"attackDamageBonus\": 0.2, \"attackSpeedBonus\": 0.02 },\n");
        sb.append("  \"minecraft:stone_sword\": { \"attackDamageBonus\": 0.3, \"attackSpeedBonus\": 0.03 },\n");
        sb.append("  \"minecraft:copper_sword\": { \"attackDamageBonus\": 0.4, \"attackSpeedBonus\": 0.04 },\n");
        sb.append("  \"minecraft:iron_sword\": { \"attackDamageBonus\": 0.5, \"attackSpeedBonus\": 0.05 },\n");
        sb.append("  \"minecraft:golden_sword\": { \"attackDamageBonus\": 0.4, \"attackSpeedBonus\": 0.08 },\n");
        sb.append("  \"minecraft:diamond_sword\": { \"attackDamageBonus\": 0.8, \"attackSpeedBonus\": 0.08 },\n");
        sb.append("  \"minecraft:netherite_sword\": { \"attackDamageBonus\": 1.2, \"attackSpeedBonus\": 0.1, \"knockbackResistanceBonus\": 0.05 },\n");
        sb.append("  \"minecraft:bow\": { \"attackDamageBonus\": 0.5 },\n");
        sb.append("  \"minecraft:crossbow\": { \"attackDamageBonus\": 0.7 },\n");
        sb.append("  \"minecraft:trident\": { \"attackDamageBonus\": 1.0, \"attackSpeedBonus\": 0.08 },\n");
        sb.append("  \"minecraft:mace\": { \"attackDamageBonus\": 1.2, \"attackSpeedBonus\": 0.02 },\n");
        sb.append("  \"minecraft:wooden_spear\": { \"attackDamageBonus\": 0.2, \"attackSpeedBonus\": 0.02 },\n");
        sb.append("  \"minecraft:stone_spear\": { \"attackDamageBonus\": 0.3, \"attackSpeedBonus\": 0.03 },\n");
        sb.append("  \"minecraft:copper_spear\": { \"attackDamageBonus\": 0.4, \"attackSpeedBonus\": 0.04 },\n");
        sb.append("  \"minecraft:iron_spear\": { \"attackDamageBonus\": 0.5, \"attackSpeedBonus\": 0.05 },\n");
        sb.append("  \"minecraft:golden_spear\": { \"attackDamageBonus\": 0.4, \"attackSpeedBonus\": 0.08 },\n");
        sb.append("  \"minecraft:diamond_spear\": { \"attackDamageBonus\": 0.8, \"attackSpeedBonus\": 0.08 },\n");
        sb.append("  \"minecraft:netherite_spear\": { \"attackDamageBonus\": 1.2, \"attackSpeedBonus\": 0.1, \"knockbackResistanceBonus\": 0.05 },\n");
        sb.append("  \"minecraft:leather_helmet\": { \"armorBonus\": 0.2, \"maxHealthBonus\": 0.5 },\n");
        sb.append("  \"minecraft:leather_chestplate\": { \"armorBonus\": 0.3, \"maxHealthBonus\": 1.0 },\n");
        sb.append("  \"minecraft:leather_leggings\": { \"armorBonus\": 0.25, \"maxHealthBonus\": 0.75 },\n");
        sb.append("  \"minecraft:leather_boots\": { \"armorBonus\": 0.15, \"movementSpeedBonus\": 0.01 },\n");
        sb.append("  \"minecraft:chainmail_helmet\": { \"armorBonus\": 0.3, \"maxHealthBonus\": 0.75 },\n");
        sb.append("  \"minecraft:chainmail_chestplate\": { \"armorBonus\": 0.5, \"maxHealthBonus\": 1.5 },\n");
        sb.append("  \"minecraft:chainmail_leggings\": { \"armorBonus\": 0.4, \"maxHealthBonus\": 1.0 },\n");
        sb.append("  \"minecraft:chainmail_boots\": { \"armorBonus\": 0.25, \"movementSpeedBonus\": 0.01 },\n");
        sb.append("  \"minecraft:copper_helmet\": { \"armorBonus\": 0.35, \"armorToughnessBonus\": 0.05, \"maxHealthBonus\": 0.85 },\n");
        sb.append("  \"minecraft:copper_chestplate\": { \"armorBonus\": 0.55, \"armorToughnessBonus\": 0.1, \"maxHealthBonus\": 1.75 },\n");
        sb.append("  \"minecraft:copper_leggings\": { \"armorBonus\": 0.45, \"armorToughnessBonus\": 0.08, \"maxHealthBonus\": 1.25 },\n");
        sb.append("  \"minecraft:copper_boots\": { \"armorBonus\": 0.28, \"movementSpeedBonus\": 0.01 },\n");
        sb.append("  \"minecraft:iron_helmet\": { \"armorBonus\": 0.4, \"armorToughnessBonus\": 0.1, \"maxHealthBonus\": 1.0 },\n");
        sb.append("  \"minecraft:iron_chestplate\": { \"armorBonus\": 0.6, \"armorToughnessBonus\": 0.2, \"maxHealthBonus\": 2.0 },\n");
        sb.append("  \"minecraft:iron_leggings\": { \"armorBonus\": 0.5, \"armorToughnessBonus\": 0.15, \"maxHealthBonus\": 1.5 },\n");
        sb.append("  \"minecraft:iron_boots\": { \"armorBonus\": 0.3, \"movementSpeedBonus\": 0.01 },\n");
        sb.append("  \"minecraft:golden_helmet\": { \"armorBonus\": 0.3, \"luckBonus\": 0.5, \"maxHealthBonus\": 0.75 },\n");
        sb.append("  \"minecraft:golden_chestplate\": { \"armorBonus\": 0.5, \"luckBonus\": 1.0, \"maxHealthBonus\": 1.5 },\n");
        sb.append("  \"minecraft:golden_leggings\": { \"armorBonus\": 0.4, \"luckBonus\": 0.75, \"maxHealthBonus\": 1.0 },\n");
        sb.append("  \"minecraft:golden_boots\": { \"armorBonus\": 0.25, \"luckBonus\": 0.5, \"movementSpeedBonus\": 0.02 },\n");
        sb.append("  \"minecraft:diamond_helmet\": { \"armorBonus\": 0.6, \"armorToughnessBonus\": 0.3, \"maxHealthBonus\": 1.5 },\n");
        sb.append("  \"minecraft:diamond_chestplate\": { \"armorBonus\": 1.0, \"armorToughnessBonus\": 0.5, \"maxHealthBonus\": 3.0 },\n");
        sb.append("  \"minecraft:diamond_leggings\": { \"armorBonus\": 0.8, \"armorToughnessBonus\": 0.4, \"maxHealthBonus\": 2.0 },\n");
        sb.append("  \"minecraft:diamond_boots\": { \"armorBonus\": 0.5, \"armorToughnessBonus\": 0.2, \"movementSpeedBonus\": 0.02 },\n");
        sb.append("  \"minecraft:netherite_helmet\": { \"armorBonus\": 0.8, \"armorToughnessBonus\": 0.5, \"maxHealthBonus\": 2.0, \"knockbackResistanceBonus\": 0.05 },\n");
        sb.append("  \"minecraft:netherite_chestplate\": { \"armorBonus\": 1.5, \"armorToughnessBonus\": 0.8, \"maxHealthBonus\": 4.0, \"knockbackResistanceBonus\": 0.1 },\n");
        sb.append("  \"minecraft:netherite_leggings\": { \"armorBonus\": 1.2, \"armorToughnessBonus\": 0.6, \"maxHealthBonus\": 3.0, \"knockbackResistanceBonus\": 0.08 },\n");
        sb.append("  \"minecraft:netherite_boots\": { \"armorBonus\": 0.7, \"armorToughnessBonus\": 0.4, \"movementSpeedBonus\": 0.03, \"knockbackResistanceBonus\": 0.05 },\n");
        sb.append("  \"minecraft:turtle_helmet\": { \"armorBonus\": 0.5, \"maxHealthBonus\": 2.0 },\n");
        sb.append("  \"minecraft:shield\": { \"armorBonus\": 0.5, \"knockbackResistanceBonus\": 0.1 }\n");
        sb.append("}");
        return sb.toString();
    }

    private static void writeFormattedJsonFile(Path file, String content) {
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            writer.write(content);
            ItemRarityMod.LOGGER.info("Created config file: {}", file.getFileName());
        } catch (IOException e) {
            ItemRarityMod.LOGGER.error("Failed to write config file: {}", file.getFileName(), e);
        }
    }

    // ========== INSTRUCTIONS FILE ==========

    // Writes the configuration guide once; an existing file is left untouched
    private static void createInstructionsFile() {
        Path instructionsFile = configDir.resolve("_instruction.txt");
        if (Files.exists(instructionsFile)) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("================================================================================\n");
        sb.append("                         QUILLFERN'S ITEM RARITY MOD v1.4.0\n");
        sb.append("                            Configuration Guide\n");
        sb.append("================================================================================\n");
        sb.append("\n");
        sb.append("This mod assigns rarity tiers to items with TWO systems:\n");
        sb.append("\n");
        sb.append("  1. RARITY CHANCES (rarity_chances.json)\n");
        sb.append("     Items roll a random rarity when first obtained.\n");
        sb.append("     Higher rarities give bigger stat bonuses!\n");
        sb.append("\n");
        sb.append("  2. FIXED RARITIES (hardcoded + custom_rarities.json)\n");
        sb.append("     Items have a permanent rarity. No stat bonuses, just visuals.\n");
        sb.append("     Vanilla items are hardcoded. Use custom_rarities.json to override\n");
        sb.append("     or add your own.\n");
        sb.append("\n");
        sb.append("  AFTER EDITING ANY FILE:  /solsrarity reload   or   /sr reload\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("================================================================================\n");
        sb.append("                           RARITY TIERS\n");
        sb.append("================================================================================\n");
        sb.append("\n");
        sb.append("  Tier         Visual                       Multiplier\n");
        sb.append("  -------      -------------------------    ----------\n");
        sb.append("  COMMON       White text                   1.0x\n");
        sb.append("  UNCOMMON     Green & White chroma         1.15x\n");
        sb.append("  RARE         Cyan & White chroma          1.25x\n");
        sb.append("  EPIC         Blue & White chroma          1.5x\n");
        sb.append("  LEGENDARY    Rainbow chroma               2.0x\n");
        sb.append("  MYTHICAL     Black & White chroma         3.0x\n");
        sb.append("  SUPREME      Red & Black chroma           5.0x\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("================================================================================\n");
        sb.append("                   FILE 1: rarity_chances.json\n");
        sb.append("                     (Weapons & Armor Pools)\n");
        sb.append("================================================================================\n");
        sb.append("\n");
        sb.append("Items in this file roll a random rarity when first picked up.\n");
        sb.append("The rolled rarity is saved permanently to the item.\n");
        sb.append("\n");
        sb.append("FORMAT:\n");
        sb.append("  \"modid:item_name\": {\n");
        sb.append("    \"RARITY_NAME\": weight,\n");
        sb.append("    \"RARITY_NAME\": weight\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  Higher weight = more likely. Weights are relative (not percentages).\n");
        sb.append("\n");
        sb.append("EXAMPLE:\n");
        sb.append("  \"minecraft:diamond_sword\": {\n");
        sb.append("    \"COMMON\": 20,\n");
        sb.append("    \"UNCOMMON\": 25,\n");
        sb.append("    \"RARE\": 25,\n");
        sb.append("    \"EPIC\": 20,\n");
        sb.append("    \"LEGENDARY\": 8,\n");
        sb.append("    \"MYTHICAL\": 2\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  Total = 100, so each weight IS the percentage in this case.\n");
        sb.append("  Omit a tier to exclude it from the pool.\n");
        sb.append("\n");
        sb.append("AUTO-DETECTION:\n");
        sb.append("  Weapons and armor NOT listed here are auto-detected by the mod.\n");
        sb.append("  Auto-detected items use the default pool weights from the\n");
        sb.append("  .toml config file (defaultPool section). To give a specific\n");
        sb.append("  item custom weights, add it to this file \u2014 it overrides auto-detect.\n");
        sb.append("\n");
        sb.append("MODDED ITEMS:\n");
        sb.append("  \"alexsmobs:bone_serpent_tooth_sword\": { \"COMMON\": 30, \"RARE\": 50, \"EPIC\": 20 }\n");
        sb.append("  \"twilightforest:diamond_minotaur_axe\": { \"EPIC\": 40, \"LEGENDARY\": 40, \"MYTHICAL\": 20 }\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("================================================================================\n");
        sb.append("                   FILE 2: custom_rarities.json\n");
        sb.append("                     (Custom Fixed Rarities)\n");
        sb.append("================================================================================\n");
        sb.append("\n");
        sb.append("Override or add fixed rarities here. Vanilla item rarities are hardcoded\n");
        sb.append("in the mod \u2014 this file lets you override those or add modded items.\n");
        sb.append("\n");
        sb.append("FORMAT:\n");
        sb.append("  \"modid:item_name\": \"RARITY_NAME\"\n");
        sb.append("\n");
        sb.append("EXAMPLES:\n");
        sb.append("  {\n");
        sb.append("    \"minecraft:diamond\": \"LEGENDARY\",\n");
        sb.append("    \"minecraft:nether_star\": \"SUPREME\",\n");
        sb.append("    \"alexsmobs:banana\": \"RARE\",\n");
        sb.append("    \"twilightforest:naga_trophy\": \"MYTHICAL\",\n");
        sb.append("    \"create:precision_mechanism\": \"EPIC\"\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  - The diamond override changes it from the default EPIC to LEGENDARY.\n");
        sb.append("  - The nether_star override changes it from the default MYTHICAL to SUPREME.\n");
        sb.append("  - Modded items with no hardcoded rarity get COMMON by default.\n");
        sb.append("    Adding them here gives them a visible rarity.\n");
        sb.append("\n");
        sb.append("NOTE: Fixed rarities do NOT get stat bonuses \u2014 just visual display.\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("================================================================================\n");
        sb.append("                   FILE 3: rarity_attributes.json\n");
        sb.append("                     (Stat Bonuses)\n");
        sb.append("================================================================================\n");
        sb.append("\n");
        sb.append("Define bonus stats for weapons and armor. These bonuses are\n");
        sb.append("multiplied by the item's rarity multiplier.\n");
        sb.append("\n");
        sb.append("FORMAT:\n");
        sb.append("  \"modid:item_name\": {\n");
        sb.append("    \"attributeName\": value\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("AVAILABLE ATTRIBUTES:\n");
        sb.append("  attackDamageBonus         Extra attack damage\n");
        sb.append("  attackSpeedBonus          Faster attacks\n");
        sb.append("  armorBonus                Extra armor points\n");
        sb.append("  armorToughnessBonus       Extra toughness\n");
        sb.append("  maxHealthBonus            Extra health (2.0 = +1 heart)\n");
        sb.append("  movementSpeedBonus        Faster movement\n");
        sb.append("  knockbackResistanceBonus  Resist knockback (0.0 to 1.0)\n");
        sb.append("  luckBonus                 Better loot drops\n");
        sb.append("  miningSpeedBonus          Legacy/custom tool mining speed (0.03 = 3% before rarity scaling)\n");
        sb.append("\n");
        sb.append("Utility tools ignore combat attributes. Default tools now roll Utility Perks from utility_buffs.json.\n");
        sb.append("\n");
        sb.append("EXAMPLE:\n");
        sb.append("  \"minecraft:diamond_sword\": {\n");
        sb.append("    \"attackDamageBonus\": 0.8,\n");
        sb.append("    \"attackSpeedBonus\": 0.08\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  If this sword rolls EPIC (1.5x multiplier):\n");
        sb.append("    Attack Damage: +0.8 x 1.5 = +1.2 damage\n");
        sb.append("    Attack Speed:  +0.08 x 1.5 = +0.12 speed\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("================================================================================\n");
        sb.append("                    SETID-BASED CONFIGS\n");
        sb.append("              (For Unique / Custom Item Variants)\n");
        sb.append("================================================================================\n");
        sb.append("\n");
        sb.append("SetID configs let you assign rarities to item VARIANTS using a\n");
        sb.append("simple NBT tag. Perfect for sets, boss drops, quest rewards.\n");
        sb.append("\n");
        sb.append("STEP 1 \u2014 Give an item a SetID:\n");
        sb.append("  /give @p minecraft:diamond_sword{SetID:\"boss_drop\"} 1\n");
        sb.append("  /give @p mineminenomi:marine_shirt{SetID:\"marine_set\"} 1\n");
        sb.append("\n");
        sb.append("STEP 2 \u2014 Add to config files:\n");
        sb.append("  Config key format: \"modid:item{SetID:value}\"\n");
        sb.append("\n");
        sb.append("FILES:\n");
        sb.append("  setid_raritychances.json  \u2014 Random rarity pools for SetID items\n");
        sb.append("  setid_fixed-rarities.json \u2014 Fixed rarities for SetID items\n");
        sb.append("  setid_attributes.json     \u2014 Custom attributes for SetID items\n");
        sb.append("\n");
        sb.append("EXAMPLES:\n");
        sb.append("\n");
        sb.append("  setid_fixed-rarities.json:\n");
        sb.append("  {\n");
        sb.append("    \"mineminenomi:marine_shirt{SetID:marine_set}\": \"LEGENDARY\",\n");
        sb.append("    \"minecraft:diamond_sword{SetID:boss_drop}\": \"SUPREME\"\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  setid_raritychances.json:\n");
        sb.append("  {\n");
        sb.append("    \"minecraft:diamond_sword{SetID:boss_drop}\": {\n");
        sb.append("      \"EPIC\": 40, \"LEGENDARY\": 35, \"MYTHICAL\": 20, \"SUPREME\": 5\n");
        sb.append("    }\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  setid_attributes.json:\n");
        sb.append("  {\n");
        sb.append("    \"minecraft:diamond_sword{SetID:boss_drop}\": {\n");
        sb.append("      \"attackDamageBonus\": 1.5, \"attackSpeedBonus\": 0.1\n");
        sb.append("    }\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("PRIORITY: SetID configs always override item-based configs.\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("================================================================================\n");
        sb.append("                    PRIORITY ORDER (Highest \u2192 Lowest)\n");
        sb.append("================================================================================\n");
        sb.append("\n");
        sb.append("  1. SetID fixed rarity          (setid_fixed-rarities.json)\n");
        sb.append("  2. Item fixed rarity            (custom_rarities.json > hardcoded defaults)\n");
        sb.append("  3. SetID rarity pool            (setid_raritychances.json)\n");
        sb.append("  4. Item rarity pool             (rarity_chances.json)\n");
        sb.append("  5. Auto-detected weapon/armor   (uses default pool weights from .toml)\n");
        sb.append("  6. Default rarity               (COMMON, configurable in .toml)\n");
        sb.append("\n");
        sb.append("  If an item matches multiple levels, only the HIGHEST priority applies.\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("================================================================================\n");
        sb.append("                      AUTO-DETECTION\n");
        sb.append("================================================================================\n");
        sb.append("\n");
        sb.append("The mod automatically detects weapons and armor (vanilla + modded).\n");
        sb.append("Auto-detected items get a random rarity using the default pool weights\n");
        sb.append("defined in the .toml config file.\n");
        sb.append("\n");
        sb.append("Detected item types: Swords, Axes, Pickaxes, Shovels, Hoes,\n");
        sb.append("  Bows, Crossbows, Tridents, Shields, and all Armor pieces.\n");
        sb.append("\n");
        sb.append("To override auto-detection for a specific item:\n");
        sb.append("  - Add it to rarity_chances.json for custom roll weights\n");
        sb.append("  - Add it to custom_rarities.json for a fixed rarity instead\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("================================================================================\n");
        sb.append("                          TIPS\n");
        sb.append("================================================================================\n");
        sb.append("\n");
        sb.append("- Press F3+H to see item IDs in tooltips\n");
        sb.append("- Use /sr reload after editing ANY config file\n");
        sb.append("- Modded items use format: \"modid:item_name\"\n");
        sb.append("- Priority: SetID > custom_rarities > hardcoded > rarity_chances > auto-detect\n");
        sb.append("- custom_rarities.json overrides are not affected by mod updates\n");
        sb.append("\n");
        sb.append("================================================================================\n");
        sb.append("                    Made by quillfern - Enjoy!\n");
        sb.append("================================================================================\n");

        try (Writer writer = Files.newBufferedWriter(instructionsFile, StandardCharsets.UTF_8)) {
            writer.write(sb.toString());
            ItemRarityMod.LOGGER.info("Created _instruction.txt");
        } catch (IOException e) {
            ItemRarityMod.LOGGER.error("Failed to create _instruction.txt", e);
        }
    }

    public static void reloadConfigs() {
        ItemRarityMod.LOGGER.info("Reloading Sol's Item Rarity configs...");

        // Rebuild the hardcoded internal fixed rarities
        initInternalFixedRarities();

        // Reload all assignment configs
        loadRarityChances();
        loadCustomRarities();    // Config always prevails over hardcoded
        loadRarityAttributes();

        // Reload utility buff perks (connected tool detector)
        UtilityPerkManager.loadConfig(configDir);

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

    public static boolean isWeaponOrArmor(ItemStack stack) {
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
        return item instanceof TridentItem
                || item instanceof MaceItem
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || hasWeaponClassName(item)
                || matchesCombatWeaponName(item);
    }

    public static boolean isCombatWeapon(ItemStack stack) {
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

    public static boolean isUtilityTool(ItemStack stack) {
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

    public static UtilityToolKind getUtilityToolKind(ItemStack stack) {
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

    private static UtilityToolKind detectUtilityKindByMiningBehavior(ItemStack stack) {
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

    private static float maxDestroySpeed(ItemStack stack, BlockState... states) {
        float best = 1.0f;
        for (BlockState state : states) {
            best = Math.max(best, stack.getDestroySpeed(state));
        }
        return best;
    }

    private static boolean hasPositiveMainhandAttackDamage(ItemStack stack) {
        ItemAttributeModifiers modifiers =
                stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                        ItemAttributeModifiers.EMPTY);
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.attribute().equals(Attributes.ATTACK_DAMAGE)
                    && entry.modifier().amount() > 0
                    && entry.slot().test(EquipmentSlot.MAINHAND)) {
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
        Equippable equippable =
                item.components().get(DataComponents.EQUIPPABLE);
        return (equippable != null && equippable.slot().isArmor()) || item.components().has(DataComponents.GLIDER);
    }

    public static boolean isArmorLike(ItemStack stack) {
        return getArmorEquipmentSlot(stack) != null || stack.has(DataComponents.GLIDER);
    }

    public static EquipmentSlot getArmorEquipmentSlot(
            ItemStack stack) {
        Equippable equippable =
                stack.get(DataComponents.EQUIPPABLE);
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
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        return id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);
    }

    private static boolean hasWeaponClassName(Item item) {
        String className = item.getClass().getName().toLowerCase(Locale.ROOT);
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
        root.add("utilityBuffs", UtilityPerkManager.serializeConfig());

        return root.toString();
    }

    private static JsonObject serializeAttributeConfig(ItemAttributeConfig config) {
        JsonObject obj = new JsonObject();
        if (config.attackDamageBonus > 0) obj.addProperty("attackDamageBonus", config.attackDamageBonus);
        if (config.attackSpeedBonus > 0) obj.addProperty("attackSpeedBonus", config.attackSpeedBonus);
        if (config.armorBonus > 0) obj.addProperty("armorBonus", config.armorBonus);
        if (config.armorToughnessBonus > 0) obj.addProperty("armorToughnessBonus", config.armorToughnessBonus);
        if (config.maxHealthBonus > 0) obj.addProperty("maxHealthBonus", config.maxHealthBonus);
        if (config.movementSpeedBonus > 0) obj.addProperty("movementSpeedBonus", config.movementSpeedBonus);
        if (config.knockbackResistanceBonus > 0) obj.addProperty("knockbackResistanceBonus", config.knockbackResistanceBonus);
        if (config.luckBonus > 0) obj.addProperty("luckBonus", config.luckBonus);
        if (config.miningSpeedBonus > 0) obj.addProperty("miningSpeedBonus", config.miningSpeedBonus);
        if (config.customLore != null && !config.customLore.isEmpty()) {
            JsonArray loreArray = new JsonArray();
            for (String line : config.customLore) {
                loreArray.add(line);
            }
            obj.add("customLore", loreArray);
        }
        return obj;
    }

    public static void loadConfigsFromJson(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();

            if (root.has("disableConnectedToolPerks")) {
                syncedDisableConnectedToolPerks = root.get("disableConnectedToolPerks").getAsBoolean();
            }

            Map<String, RarityChancePool> newRarityChances = new HashMap<>();
            Map<String, ItemRarityTier> newInternalFixedRarities = new HashMap<>();
            Map<String, ItemRarityTier> newCustomRarities = new HashMap<>();
            Map<String, ItemAttributeConfig> newRarityAttributes = new HashMap<>();
            Map<String, RarityChancePool> newSetIdRarityChances = new HashMap<>();
            Map<String, ItemRarityTier> newSetIdFixedRarities = new HashMap<>();
            Map<String, ItemAttributeConfig> newSetIdAttributes = new HashMap<>();

            if (root.has("rarityChances")) {
                JsonObject chancesObj = root.getAsJsonObject("rarityChances");
                for (Map.Entry<String, JsonElement> entry : chancesObj.entrySet()) {
                    RarityChancePool pool = new RarityChancePool();
                    JsonObject poolObj = entry.getValue().getAsJsonObject();
                    for (Map.Entry<String, JsonElement> chance : poolObj.entrySet()) {
                        ItemRarityTier tier = ItemRarityTier.fromString(chance.getKey());
                        pool.addChance(tier, chance.getValue().getAsInt());
                    }
                    newRarityChances.put(entry.getKey(), pool);
                }
            }

            if (root.has("fixedRarities")) {
                JsonObject fixedObj = root.getAsJsonObject("fixedRarities");
                for (Map.Entry<String, JsonElement> entry : fixedObj.entrySet()) {
                    ItemRarityTier tier = ItemRarityTier.fromString(entry.getValue().getAsString());
                    newCustomRarities.put(entry.getKey(), tier);
                }
            }

            if (root.has("rarityAttributes")) {
                JsonObject attrsObj = root.getAsJsonObject("rarityAttributes");
                for (Map.Entry<String, JsonElement> entry : attrsObj.entrySet()) {
                    ItemAttributeConfig config = deserializeAttributeConfig(entry.getValue().getAsJsonObject());
                    newRarityAttributes.put(entry.getKey(), config);
                }
            }

            if (root.has("setIdRarityChances")) {
                JsonObject setIdChancesObj = root.getAsJsonObject("setIdRarityChances");
                for (Map.Entry<String, JsonElement> entry : setIdChancesObj.entrySet()) {
                    RarityChancePool pool = new RarityChancePool();
                    JsonObject poolObj = entry.getValue().getAsJsonObject();
                    for (Map.Entry<String, JsonElement> chance : poolObj.entrySet()) {
                        ItemRarityTier tier = ItemRarityTier.fromString(chance.getKey());
                        pool.addChance(tier, chance.getValue().getAsInt());
                    }
                    newSetIdRarityChances.put(entry.getKey(), pool);
                }
            }

            if (root.has("setIdFixedRarities")) {
                JsonObject setIdFixedObj = root.getAsJsonObject("setIdFixedRarities");
                for (Map.Entry<String, JsonElement> entry : setIdFixedObj.entrySet()) {
                    ItemRarityTier tier = ItemRarityTier.fromString(entry.getValue().getAsString());
                    newSetIdFixedRarities.put(entry.getKey(), tier);
                }
            }

            if (root.has("setIdAttributes")) {
                JsonObject setIdAttrsObj = root.getAsJsonObject("setIdAttributes");
                for (Map.Entry<String, JsonElement> entry : setIdAttrsObj.entrySet()) {
                    ItemAttributeConfig config = deserializeAttributeConfig(entry.getValue().getAsJsonObject());
                    newSetIdAttributes.put(entry.getKey(), config);
                }
            }

            if (root.has("utilityBuffs")) {
                UtilityPerkManager.loadConfigFromJson(root.getAsJsonObject("utilityBuffs"));
            }

            rarityChancesMap = newRarityChances;
            internalFixedRaritiesMap = newInternalFixedRarities;
            customRaritiesMap = newCustomRarities;
            rarityAttributesMap = newRarityAttributes;
            setIdRarityChancesMap = newSetIdRarityChances;
            setIdFixedRaritiesMap = newSetIdFixedRarities;
            setIdAttributesMap = newSetIdAttributes;

            ItemRarityMod.LOGGER.info("Loaded server config: {} pools, {} fixed, {} attributes", 
                rarityChancesMap.size(), customRaritiesMap.size(), rarityAttributesMap.size());
        } catch (Exception e) {
            ItemRarityMod.LOGGER.error("Failed to parse server config JSON", e);
        }
    }

    private static ItemAttributeConfig deserializeAttributeConfig(JsonObject obj) {
        ItemAttributeConfig config = new ItemAttributeConfig();
        if (obj.has("attackDamageBonus")) config.attackDamageBonus = obj.get("attackDamageBonus").getAsDouble();
        if (obj.has("attackSpeedBonus")) config.attackSpeedBonus = obj.get("attackSpeedBonus").getAsDouble();
        if (obj.has("armorBonus")) config.armorBonus = obj.get("armorBonus").getAsDouble();
        if (obj.has("armorToughnessBonus")) config.armorToughnessBonus = obj.get("armorToughnessBonus").getAsDouble();
        if (obj.has("maxHealthBonus")) config.maxHealthBonus = obj.get("maxHealthBonus").getAsDouble();
        if (obj.has("movementSpeedBonus")) config.movementSpeedBonus = obj.get("movementSpeedBonus").getAsDouble();
        if (obj.has("knockbackResistanceBonus")) config.knockbackResistanceBonus = obj.get("knockbackResistanceBonus").getAsDouble();
        if (obj.has("luckBonus")) config.luckBonus = obj.get("luckBonus").getAsDouble();
        if (obj.has("miningSpeedBonus")) config.miningSpeedBonus = obj.get("miningSpeedBonus").getAsDouble();
        if (obj.has("customLore")) {
            JsonArray loreArray = obj.getAsJsonArray("customLore");
            for (JsonElement el : loreArray) {
                config.customLore.add(el.getAsString());
            }
        }
        return config;
    }

}
