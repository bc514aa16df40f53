package com.torrovex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrovex.ItemRarityMod;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RarityConfig {

    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create();

    private static Path configDir;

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
        public List<String> customLore = new ArrayList<>();
        
        /**
         * Check if this config has any non-zero bonuses
         */
        public boolean hasAnyBonus() {
            return attackDamageBonus != 0.0 || attackSpeedBonus != 0.0 || 
                   armorBonus != 0.0 || armorToughnessBonus != 0.0 ||
                   maxHealthBonus != 0.0 || movementSpeedBonus != 0.0 ||
                   knockbackResistanceBonus != 0.0 || luckBonus != 0.0 ||
                   miningSpeedBonus != 0.0;
        }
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
            
            if (fileVersion >= 6) {
                // Already up to date, no migrations needed
                return;
            }
            
            ItemRarityMod.LOGGER.info("Config version {} is behind current version {}. Running migrations...", 
                fileVersion, 6);
            
            // Run each migration in order
            if (fileVersion < 1) migrateToV1();
            if (fileVersion < 2) migrateToV2();
            if (fileVersion < 3) migrateToV3();
            if (fileVersion < 4) migrateToV4();
            if (fileVersion < 5) migrateToV5();
            if (fileVersion < 6) migrateToV6();

            writeVersionFile(6);
            ItemRarityMod.LOGGER.info("Config migration complete! Version is now {}.", 6);
            
        } catch (Exception e) {
            ItemRarityMod.LOGGER.error("Config migration failed! Existing configs were not modified. Error: {}", e.getMessage());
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

}
