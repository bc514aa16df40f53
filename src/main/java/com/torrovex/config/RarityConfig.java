package com.torrovex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrovex.ItemRarityMod;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.utility.UtilityPerkManager;
import java.io.IOException;
import java.io.Reader;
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ModConfigSpec;

public class RarityConfig {

    // ========== JSON Config Storage ==========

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
                    int percent = chance.getValue().getAsInt();
                    pool.addChance(rarity, percent);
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
                    int percent = chance.getValue().getAsInt();
                    pool.addChance(rarity, percent);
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

}
