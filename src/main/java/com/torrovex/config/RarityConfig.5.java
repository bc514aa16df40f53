package com.torrovex.config;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrovex.ItemRarityMod;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.utility.UtilityPerkManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RarityConfig {

    private static volatile Boolean syncedDisableConnectedToolPerks;
    private static volatile Map<String, RarityChancePool> rarityChancesMap;
    private static volatile Map<String, ItemRarityTier> internalFixedRaritiesMap;
    private static volatile Map<String, ItemRarityTier> customRaritiesMap;
    private static volatile Map<String, ItemAttributeConfig> rarityAttributesMap;

    // Data-driven attribute config loaded from JSON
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

        public boolean hasAnyBonus() {
            return attackDamageBonus != 0 || attackSpeedBonus != 0 ||
                   armorBonus != 0 || armorToughnessBonus != 0 ||
                   maxHealthBonus != 0 ||
                   movementSpeedBonus != 0 || knockbackResistanceBonus != 0 ||
                   luckBonus != 0 || miningSpeedBonus != 0;
        }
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

    /**
     * Represents a weighted pool of rarity chances
     */
    public static class RarityChancePool {
        private Map<ItemRarityTier, Integer> chances;
        
        public RarityChancePool() {
            this.chances = new LinkedHashMap<>();
        }
        
        public void addChance(ItemRarityTier tier, int weight) {
            if (weight > 0) {
                this.chances.put(tier, weight);
            }
        }
        
        public Map<ItemRarityTier, Integer> getChances() {
            return chances;
        }
        
        public int getTotalWeight() {
            return chances.values().stream().mapToInt(Integer::intValue).sum();
        }
        
        public boolean isEmpty() {
            return chances.isEmpty();
        }
    }
    
    private static volatile Map<String, RarityChancePool> setIdRarityChancesMap;
    private static volatile Map<String, ItemRarityTier> setIdFixedRaritiesMap;
    private static volatile Map<String, ItemAttributeConfig> setIdAttributesMap;

}
