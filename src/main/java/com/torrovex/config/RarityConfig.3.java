package com.torrovex.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrovex.ItemRarityMod;
import com.torrovex.rarity.ItemRarityTier;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class RarityConfig {

    // Internal vanilla rarity map, built from the default fixed-rarities JSON
    private static volatile Map<String, ItemRarityTier> internalFixedRaritiesMap;

    private static Path configDir;

    private static void initInternalFixedRarities() {
        Map<String, ItemRarityTier> map = new HashMap<>();
        JsonObject json = JsonParser.parseString(buildDefaultFixedRaritiesString()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            map.put(entry.getKey(), ItemRarityTier.fromString(entry.getValue().getAsString()));
        }
        internalFixedRaritiesMap = map;
        ItemRarityMod.LOGGER.info("Initialized {} internal fixed rarities", map.size());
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

}
