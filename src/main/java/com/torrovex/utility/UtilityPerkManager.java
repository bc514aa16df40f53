/*
 * Rolls random perks onto utility tool stacks, stores them in the stack's custom data, reads them
 * back, and loads the JSON config that controls every roll and bonus value. loadConfig creates or
 * migrates utility_buffs.json and parses it into the shared config snapshot; loadConfigFromJson
 * swaps in a snapshot built from a given JsonObject. ensureUtilityPerksIfNeeded checks the tool
 * and its stored rarity, then rolls a perk count, weighted perk ids from the tool's pool and a
 * tier for each, and writes them with a version stamp. getPerks and the per-tier getters read that
 * data back against whichever config is current, and the tooltip helpers format those values.
 */
package com.torrovex.utility;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrovex.ItemRarityMod;
import com.torrovex.config.RarityConfig;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.rarity.RarityManager;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class UtilityPerkManager {
    /**
     * These three custom-data keys are written together and cleared together.
     * hasCurrentUtilityPerks needs both the rolled flag and a high enough version.
     */
    public static final String NBT_PERKS_ROLLED = "SolsUtilityPerksRolled";
    public static final String NBT_PERKS = "SolsUtilityPerks";
    public static final String NBT_PERKS_VERSION = "SolsUtilityPerksVersion";

    /**
     * Perk ids are stored in each NBT entry's "id" field and used as keys in toolPerkWeights.
     * getPerks drops any id that no current weight pool lists.
     */
    public static final String BREAK_EFFICIENCY = "break_efficiency";
    public static final String DURABILITY_GUARD = "durability_guard";
    public static final String ORE_VEIN = "ore_vein";
    public static final String TIMBER = "timber";
    public static final String CLEAN_STRIP = "clean_strip";
    public static final String EXCAVATION = "excavation";
    public static final String PATHMAKER = "pathmaker";
    public static final String CULTIVATOR = "cultivator";
    public static final String HARVEST_REPLANT = "harvest_replant";
    public static final String BOUNTIFUL_HARVEST = "bountiful_harvest";

    /** Stacks whose stored perk version is older than this get their perks re-rolled. */
    private static final int CURRENT_PERK_VERSION = 4;
    /**
     * Written into the file as "configVersion"; loadConfig migrates any file with a lower value
     * and rewrites it stamped with this number.
     */
    private static final int CURRENT_CONFIG_VERSION = 6;

    /**
     * One shared Random drives perk choice here and is passed into the config's count and tier
     * rolls.
     */
    private static final Random RANDOM = new Random();
    /**
     * The whole snapshot is replaced, never edited in place, by the load methods; volatile makes a
     * new snapshot visible to other threads.
     */
    private static volatile UtilityBuffConfig config = UtilityBuffConfig.defaults();

    private UtilityPerkManager() {}

    /**
     * If the file is missing, the default text is written first. A failed write is only logged,
     * and the read below then fails and falls back to defaults.
     */
    public static void loadConfig(Path configDir) {
        Path file = configDir.resolve("utility_buffs.json");
        if (!Files.exists(file)) {
            try {
                Files.write(file, buildDefaultConfigString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                ItemRarityMod.LOGGER.error("Failed to create utility_buffs.json", e);
            }
        }
        // Any exception from reading, parsing, migrating or rewriting resets config to the
        // built-in defaults, not to the previous snapshot.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A missing configVersion counts as 0, which triggers the full reset below.
            int fileVersion = root.has("configVersion") ? root.get("configVersion").getAsInt() : 0;
            if (fileVersion < CURRENT_CONFIG_VERSION) {
                // Files older than version 3 are discarded and replaced by the default text. That
                // text already holds the blacklist, so the steps below change nothing in it except
                // the version stamp.
                if (fileVersion < 3) {
                    root = JsonParser.parseString(buildDefaultConfigString()).getAsJsonObject();
                }
                // The connected-tool-perk switch no longer lives in this file, so both its key and
                // its comment key are removed.
                if (fileVersion < 5) {
                    root.remove("_comment_disableConnectedToolPerks");
                    root.remove("disableConnectedToolPerks");
                    ItemRarityMod.LOGGER.info("Moved connected-tool-perk compatibility setting to solsitemrarity-common.toml");
                }
                // The blacklist is only added when absent, so a list the user already wrote is
                // kept as is.
                if (fileVersion < 6 && !root.has("toolCompatibilityBlacklist")) {
                    JsonArray blacklist = new JsonArray();
                    blacklist.add("tconstruct");
                    root.addProperty("_comment_toolCompatibilityBlacklist",
                        "Disables connected-block and durability perks for matching mod IDs or item IDs.");
                    root.add("toolCompatibilityBlacklist", blacklist);
                    ItemRarityMod.LOGGER.info("Added the tool compatibility blacklist with Tinkers' Construct enabled by default");
                }
                // The version is stamped and the file rewritten only when a migration ran; current
                // files are never rewritten here.
                root.addProperty("configVersion", CURRENT_CONFIG_VERSION);
                Files.write(file, new GsonBuilder().setPrettyPrinting().create().toJson(root)
                    .getBytes(StandardCharsets.UTF_8));
            }
            config = UtilityBuffConfig.fromJson(root);
            ItemRarityMod.LOGGER.info("Loaded utility buff config");
        } catch (Exception e) {
            config = UtilityBuffConfig.defaults();
            ItemRarityMod.LOGGER.error("Failed to load utility_buffs.json, using defaults", e);
        }
    }

    /**
     * Builds JSON from the parsed snapshot, not from the file text, so it carries normalized
     * values: lowercased blacklist entries, clamped tier keys, no zero weights and no comment
     * keys.
     */
    public static JsonObject serializeConfig() {
        return config.toJson();
    }

    /**
     * A null root is ignored. Unlike loadConfig, a malformed root throws out of here and leaves
     * the old snapshot in place.
     */
    public static void loadConfigFromJson(JsonObject root) {
        if (root != null) config = UtilityBuffConfig.fromJson(root);
    }

    /**
     * Both arguments are normalized the same way as blacklist entries before lookup.
     */
    public static boolean isToolCompatibilityBlacklisted(String namespace, String itemId) {
        return config.isToolCompatibilityBlacklisted(namespace, itemId);
    }

    /**
     * Returns true only when the stack's custom data was changed, either by clearing perks from a
     * non-tool or by writing a fresh roll. The non-tool clear runs before the enabled check, so it
     * still happens while perks are disabled. A stack whose perks carry the current version is
     * never rolled again; an older one is rolled again from scratch.
     */
    public static boolean ensureUtilityPerksIfNeeded(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (!RarityConfig.isUtilityTool(stack)) return clearUtilityPerks(stack);
        if (!config.enabled) return false;
        if (hasCurrentUtilityPerks(stack)) return false;

        ItemRarityTier rarity = RarityManager.getStoredRarity(stack);
        // Without a stored rarity nothing is written, so a later call made after the rarity is set
        // will still roll.
        if (rarity == null) return false;

        // An empty roll still writes the flag, the version and an empty list, which stops the
        // stack from being rolled again.
        List<UtilityPerk> perks = rollPerks(stack, rarity);
        // Each perk is stored as an "id" plus "tier" entry, in roll order, under the list key.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putBoolean(NBT_PERKS_ROLLED, true);
            tag.putInt(NBT_PERKS_VERSION, CURRENT_PERK_VERSION);
            ListTag list = new ListTag();
            for (UtilityPerk perk : perks) {
                CompoundTag perkTag = new CompoundTag();
                perkTag.putString("id", perk.id);
                perkTag.putInt("tier", perk.tier);
                list.add(perkTag);
            }
            tag.put(NBT_PERKS, list);
        });
        return true;
    }

    /**
     * Returns false without touching the stack when none of the three keys is present, so stacks
     * without perks get no custom-data write.
     */
    private static boolean clearUtilityPerks(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!customData.contains(NBT_PERKS_ROLLED)
            && !customData.contains(NBT_PERKS)
            && !customData.contains(NBT_PERKS_VERSION)) {
            return false;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(NBT_PERKS_ROLLED);
            tag.remove(NBT_PERKS);
            tag.remove(NBT_PERKS_VERSION);
        });
        return true;
    }

    /**
     * Only the flag is checked, so this is also true for stacks rolled under an older perk
     * version.
     */
    public static boolean hasUtilityPerksRolled(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.contains(NBT_PERKS_ROLLED);
    }

    /**
     * A missing version reads as 0, so stacks rolled before versioning count as stale and get
     * rolled again.
     */
    private static boolean hasCurrentUtilityPerks(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.contains(NBT_PERKS_ROLLED)
            && customData.copyTag().getIntOr(NBT_PERKS_VERSION, 0) >= CURRENT_PERK_VERSION;
    }

    /**
     * Works on a copy of the tag and never changes the stack. Order follows the stored list.
     */
    public static List<UtilityPerk> getPerks(ItemStack stack) {
        if (stack.isEmpty()) return Collections.emptyList();
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!customData.contains(NBT_PERKS)) return Collections.emptyList();

        CompoundTag tag = customData.copyTag();
        ListTag list = tag.getListOrEmpty(NBT_PERKS);
        List<UtilityPerk> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag perkTag = list.getCompoundOrEmpty(i);
            String id = perkTag.getStringOr("id", "");
            // A missing tier reads as 1, and out-of-range tiers are clamped into 1..5.
            int tier = clampTier(perkTag.getIntOr("tier", 1));
            // Known means listed in any tool pool of the current config, so removing a perk from
            // every pool hides it on existing stacks while its NBT stays.
            if (config.isKnownPerk(id)) result.add(new UtilityPerk(id, tier));
        }
        return result;
    }

    /**
     * Returns the first matching entry's tier, or 0 when the stack lacks the perk, so callers can
     * treat 0 as absent.
     */
    public static int getPerkTier(ItemStack stack, String perkId) {
        for (UtilityPerk perk : getPerks(stack)) {
            if (perk.id.equals(perkId)) return perk.tier;
        }
        return 0;
    }

    /**
     * Every per-tier getter clamps the tier to 1..5 and reads index tier - 1 of a five-entry
     * array; for example tier 7 clamps to 5 and reads index 4, 0.28 by default here.
     */
    public static double getDurabilityChance(int tier) {
        return config.durabilityGuardChance[clampTier(tier) - 1];
    }

    public static double getBreakEfficiencyBonus(int tier) {
        return config.breakEfficiencyBonus[clampTier(tier) - 1];
    }

    public static double getAreaTriggerChance(int tier) {
        return config.areaTriggerChance[clampTier(tier) - 1];
    }

    public static int getAreaExtraBlocks(int tier) {
        return config.areaExtraBlocks[clampTier(tier) - 1];
    }

    public static int getUtilityExtraBlocks(int tier) {
        return config.utilityExtraBlocks[clampTier(tier) - 1];
    }

    public static double getHarvestYieldChance(int tier) {
        return config.harvestYieldChance[clampTier(tier) - 1];
    }

    public static int getHarvestYieldAmount(int tier) {
        return config.harvestYieldAmount[clampTier(tier) - 1];
    }

    /**
     * Unknown ids are shown as the raw id.
     */
    public static String getDisplayName(String perkId) {
        return switch (perkId) {
            case BREAK_EFFICIENCY -> "Break Efficiency";
            case DURABILITY_GUARD -> "Durability Guard";
            case ORE_VEIN -> "Vein Miner";
            case TIMBER -> "Timber";
            case CLEAN_STRIP -> "Clean Strip";
            case EXCAVATION -> "Excavation";
            case PATHMAKER -> "Pathmaker";
            case CULTIVATOR -> "Cultivator";
            case HARVEST_REPLANT -> "Harvest Replant";
            case BOUNTIFUL_HARVEST -> "Bountiful Harvest";
            default -> perkId;
        };
    }

    /**
     * Returns an empty string for an id without a case. Values come from the current config, so
     * tooltips follow a reloaded config at once.
     */
    public static String getTooltipDescription(ItemStack stack, UtilityPerk perk) {
        return switch (perk.id) {
            case BREAK_EFFICIENCY ->
                String.format("+%.0f%% block-breaking speed (stacks with Efficiency)", getBreakEfficiencyBonus(perk.tier) * 100);
            case DURABILITY_GUARD ->
                RarityConfig.isToolCompatibilityBlacklisted(stack)
                    ? "Disabled by tool compatibility blacklist"
                    : String.format("%.0f%% chance to prevent durability loss", getDurabilityChance(perk.tier) * 100);
            // The three connected-block perks share one text and differ only in the action word
            // chosen by id.
            case ORE_VEIN, TIMBER, EXCAVATION ->
                RarityConfig.areConnectedToolPerksDisabled(stack)
                    ? disabledConnectedPerkTooltip(stack)
                    : areaTooltip(
                        perk.id.equals(ORE_VEIN) ? "Sneak-mine" : perk.id.equals(TIMBER) ? "Sneak-chop" : "Sneak-dig",
                        perk.tier);
            case CLEAN_STRIP ->
                String.format("Sneak-use strips up to %d extra nearby logs", getUtilityExtraBlocks(perk.tier));
            case PATHMAKER ->
                String.format("Sneak-use paths up to %d extra nearby blocks", getUtilityExtraBlocks(perk.tier));
            case CULTIVATOR ->
                String.format("Sneak-use tills up to %d extra nearby soil blocks", getUtilityExtraBlocks(perk.tier));
            case HARVEST_REPLANT ->
                String.format("Replants mature crops; sneak-harvests up to %d extra", getUtilityExtraBlocks(perk.tier));
            // With the default arrays, tier 4 reads "Mature crops: 42% chance to drop +2 produce".
            case BOUNTIFUL_HARVEST ->
                String.format("Mature crops: %.0f%% chance to drop +%d produce",
                    getHarvestYieldChance(perk.tier) * 100, getHarvestYieldAmount(perk.tier));
            default -> "";
        };
    }

    /**
     * The blacklist reason is checked first and wins over the general compatibility-mode reason.
     */
    private static String disabledConnectedPerkTooltip(ItemStack stack) {
        return RarityConfig.isToolCompatibilityBlacklisted(stack)
            ? "Disabled by tool compatibility blacklist"
            : "Disabled by config (compatibility mode)";
    }

    /**
     * A trigger chance of 0.999 or more counts as certain, so the default 1.00 chances show no
     * percentage; for example ore_vein tier 3 reads "Sneak-mine: breaks up to 6 extra matching
     * connected blocks", while a chance of 0.5 would show "50% chance".
     */
    private static String areaTooltip(String action, int tier) {
        if (getAreaTriggerChance(tier) >= 0.999) {
            return String.format("%s: breaks up to %d extra matching connected blocks",
                action, getAreaExtraBlocks(tier));
        }
        return String.format("%s: %.0f%% chance to break up to %d extra matching blocks",
            action, getAreaTriggerChance(tier) * 100, getAreaExtraBlocks(tier));
    }

    /**
     * The input is clamped first, so 0 gives "I" and 9 gives "V", and the default branch is never
     * reached.
     */
    public static String toRoman(int tier) {
        return switch (clampTier(tier)) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> "I";
        };
    }

    /**
     * The count comes from the rarity's rule and the candidates from the tool's merged pool. Perks
     * never repeat, so when the count exceeds the pool size the result is shorter. Each chosen
     * perk gets its own independent tier roll.
     */
    private static List<UtilityPerk> rollPerks(ItemStack stack, ItemRarityTier rarity) {
        int count = config.rollPerkCount(rarity, RANDOM);
        if (count <= 0) return Collections.emptyList();

        ToolType type = ToolType.fromStack(stack);
        // getPool returns a new map, so the removals below do not touch the shared config.
        Map<String, Integer> pool = config.getPool(type);
        // Blacklisted tools cannot roll durability or connected-block perks, matching what their
        // tooltips report as disabled.
        if (RarityConfig.isToolCompatibilityBlacklisted(stack)) {
            pool.remove(DURABILITY_GUARD);
            pool.remove(ORE_VEIN);
            pool.remove(TIMBER);
            pool.remove(EXCAVATION);
        }
        List<UtilityPerk> result = new ArrayList<>();

        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            String perkId = rollWeightedPerk(pool, result);
            // null means every remaining pool entry was already chosen, so further passes cannot
            // add anything.
            if (perkId == null) break;
            result.add(new UtilityPerk(perkId, config.rollTier(rarity, RANDOM)));
        }
        return result;
    }

    /**
     * Picks one id by weight, skipping ids already rolled. With the default pickaxe pool
     * (durability_guard 25, break_efficiency 35, ore_vein 40) the total is 100, and rolls 0-24,
     * 25-59 and 60-99 choose them in that order; once ore_vein is taken the total drops to 60.
     */
    private static String rollWeightedPerk(Map<String, Integer> pool, List<UtilityPerk> alreadyRolled) {
        int total = 0;
        for (Map.Entry<String, Integer> entry : pool.entrySet()) {
            if (!containsPerk(alreadyRolled, entry.getKey())) total += entry.getValue();
        }
        // Weights read from config are always positive, so a zero total only happens when every
        // entry was already rolled.
        if (total <= 0) return null;

        int roll = RANDOM.nextInt(total);
        int cursor = 0;
        for (Map.Entry<String, Integer> entry : pool.entrySet()) {
            if (containsPerk(alreadyRolled, entry.getKey())) continue;
            cursor += entry.getValue();
            if (roll < cursor) return entry.getKey();
        }
        return null;
    }

    private static boolean containsPerk(List<UtilityPerk> perks, String id) {
        for (UtilityPerk perk : perks) if (perk.id.equals(id)) return true;
        return false;
    }

    /**
     * The range 1..5 matches the five-entry value arrays and the five roman numerals.
     */
    private static int clampTier(int tier) {
        return Math.max(1, Math.min(5, tier));
    }

    /**
     * Trims, lowercases with the root locale and strips a trailing ":*", so "TConstruct:*" becomes
     * "tconstruct" and matches a namespace lookup. null becomes an empty string, which fromJson
     * skips.
     */
    private static String normalizeCompatibilityEntry(String value) {
        if (value == null) return "";
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        return normalized.endsWith(":*") ? normalized.substring(0, normalized.length() - 2) : normalized;
    }

    /**
     * Defaults are built by parsing this text, so these values take precedence over the field
     * initializers in UtilityBuffConfig. A rarity missing from perkCount rolls zero perks.
     */
    private static String buildDefaultConfigString() {
        return """
            {
              "configVersion": 6,
              "enabled": true,
              "_comment_toolCompatibilityBlacklist": "Disables connected-block and durability perks for matching mod IDs or item IDs.",
              "toolCompatibilityBlacklist": ["tconstruct"],
              "perkCount": {
                "UNCOMMON": { "guaranteed": 1, "extraChance": 0.00 },
                "RARE": { "guaranteed": 1, "extraChance": 0.35 },
                "EPIC": { "guaranteed": 2, "extraChance": 0.00 },
                "LEGENDARY": { "guaranteed": 2, "extraChance": 0.50 },
                "MYTHICAL": { "guaranteed": 3, "extraChance": 0.00 },
                "SUPREME": { "guaranteed": 3, "extraChance": 0.00 }
              },
              "tierWeights": {
                "UNCOMMON": { "1": 95, "2": 5 },
                "RARE": { "1": 70, "2": 27, "3": 3 },
                "EPIC": { "1": 10, "2": 60, "3": 27, "4": 3 },
                "LEGENDARY": { "2": 10, "3": 60, "4": 27, "5": 3 },
                "MYTHICAL": { "3": 10, "4": 65, "5": 25 },
                "SUPREME": { "5": 100 }
              },
              "toolPerkWeights": {
                "ALL": { "durability_guard": 25 },
                "PICKAXE": { "break_efficiency": 35, "ore_vein": 40 },
                "AXE": { "break_efficiency": 35, "timber": 40 },
                "SHOVEL": { "break_efficiency": 40, "excavation": 35 },
                "HOE": { "harvest_replant": 40, "bountiful_harvest": 35 }
              },
              "breakEfficiencyBonus": [0.08, 0.14, 0.20, 0.28, 0.38],
              "durabilityGuardChance": [0.06, 0.10, 0.15, 0.21, 0.28],
              "areaTriggerChance": [1.00, 1.00, 1.00, 1.00, 1.00],
              "areaExtraBlocks": [2, 4, 6, 9, 12],
              "utilityExtraBlocks": [1, 2, 4, 6, 8],
              "harvestYieldChance": [0.12, 0.20, 0.30, 0.42, 0.58],
              "harvestYieldAmount": [1, 1, 1, 2, 2]
            }
            """;
    }

    /**
     * An immutable id and tier pair; the constructor clamps the tier, so stored tiers are always
     * 1..5.
     */
    public static final class UtilityPerk {
        public final String id;
        public final int tier;
        public UtilityPerk(String id, int tier) {
            this.id = id;
            this.tier = clampTier(tier);
        }
    }

    /**
     * ALL is both the key of the shared pool merged into every tool and the type given to tool
     * kinds not listed here.
     */
    public enum ToolType {
        ALL,
        PICKAXE,
        AXE,
        SHOVEL,
        HOE;

        /**
         * Any tool kind other than the four mapped ones becomes ALL, so such tools only draw from
         * the shared pool.
         */
        static ToolType fromStack(ItemStack stack) {
            return switch (RarityConfig.getUtilityToolKind(stack)) {
                case PICKAXE -> PICKAXE;
                case AXE -> AXE;
                case SHOVEL -> SHOVEL;
                case HOE -> HOE;
                default -> ALL;
            };
        }
    }

    /**
     * A parsed snapshot built only through fromJson; the manager swaps whole instances rather than
     * changing fields later.
     */
    private static final class UtilityBuffConfig {
        private boolean enabled = true;
        private final Map<ItemRarityTier, PerkCountRule> perkCount = new EnumMap<>(ItemRarityTier.class);
        private final Map<ItemRarityTier, Map<Integer, Integer>> tierWeights = new EnumMap<>(ItemRarityTier.class);
        private final Map<ToolType, Map<String, Integer>> toolPerkWeights = new EnumMap<>(ToolType.class);
        private final Set<String> toolCompatibilityBlacklist = new LinkedHashSet<>();

        /**
         * These initial arrays are the fallbacks fromJson keeps when a key is missing or its array
         * has fewer than five entries.
         */
        private double[] breakEfficiencyBonus = {0.08, 0.14, 0.20, 0.28, 0.38};
        private double[] durabilityGuardChance = {0.06, 0.10, 0.15, 0.21, 0.28};
        private double[] areaTriggerChance = {1.00, 1.00, 1.00, 1.00, 1.00};
        private int[] areaExtraBlocks = {2, 4, 6, 9, 12};
        private int[] utilityExtraBlocks = {1, 2, 4, 6, 8};
        private double[] harvestYieldChance = {0.12, 0.20, 0.30, 0.42, 0.58};
        private int[] harvestYieldAmount = {1, 1, 1, 2, 2};

        static UtilityBuffConfig defaults() {
            return fromJson(JsonParser.parseString(buildDefaultConfigString()).getAsJsonObject());
        }

        /**
         * A missing section leaves its map empty; with no perkCount every rarity rolls zero perks.
         * An unrecognized toolPerkWeights key makes ToolType.valueOf throw, which loadConfig turns
         * into a reset to defaults.
         */
        static UtilityBuffConfig fromJson(JsonObject root) {
            UtilityBuffConfig cfg = new UtilityBuffConfig();
            if (root.has("enabled")) cfg.enabled = root.get("enabled").getAsBoolean();

            // Gson returns null for a missing key here. Entries that are not strings, or that
            // normalize to an empty string, are skipped.
            JsonArray compatibilityBlacklist = root.getAsJsonArray("toolCompatibilityBlacklist");
            if (compatibilityBlacklist != null) {
                for (JsonElement element : compatibilityBlacklist) {
                    if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                        String entry = UtilityPerkManager.normalizeCompatibilityEntry(element.getAsString());
                        if (!entry.isEmpty()) cfg.toolCompatibilityBlacklist.add(entry);
                    }
                }
            }

            JsonObject counts = root.getAsJsonObject("perkCount");
            if (counts != null) {
                for (Map.Entry<String, JsonElement> entry : counts.entrySet()) {
                    ItemRarityTier rarity = ItemRarityTier.fromString(entry.getKey());
                    JsonObject obj = entry.getValue().getAsJsonObject();
                    int guaranteed = obj.has("guaranteed") ? obj.get("guaranteed").getAsInt() : 0;
                    double extraChance = obj.has("extraChance") ? obj.get("extraChance").getAsDouble() : 0.0;
                    cfg.perkCount.put(rarity, new PerkCountRule(guaranteed, extraChance));
                }
            }

            JsonObject tiers = root.getAsJsonObject("tierWeights");
            if (tiers != null) {
                for (Map.Entry<String, JsonElement> entry : tiers.entrySet()) {
                    ItemRarityTier rarity = ItemRarityTier.fromString(entry.getKey());
                    Map<Integer, Integer> weights = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> tier : entry.getValue().getAsJsonObject().entrySet()) {
                        // Tier keys are parsed as integers and clamped, so "7" becomes 5; if two
                        // keys clamp to the same tier, the later weight replaces the earlier one.
                        weights.put(clampTier(Integer.parseInt(tier.getKey())), tier.getValue().getAsInt());
                    }
                    cfg.tierWeights.put(rarity, weights);
                }
            }

            JsonObject toolWeights = root.getAsJsonObject("toolPerkWeights");
            if (toolWeights != null) {
                for (Map.Entry<String, JsonElement> entry : toolWeights.entrySet()) {
                    ToolType type = ToolType.valueOf(entry.getKey().toUpperCase(Locale.ROOT));
                    Map<String, Integer> weights = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> perk : entry.getValue().getAsJsonObject().entrySet()) {
                        // Weights of zero or less are dropped, so a zero weight disables a perk
                        // for that tool; if no other pool lists the id, it also becomes unknown to
                        // getPerks.
                        if (perk.getValue().getAsInt() > 0) weights.put(perk.getKey(), perk.getValue().getAsInt());
                    }
                    cfg.toolPerkWeights.put(type, weights);
                }
            }

            // Each array overrides the fallback only at the positions the JSON supplies.
            cfg.breakEfficiencyBonus = readDoubleArray(root, "breakEfficiencyBonus", cfg.breakEfficiencyBonus);
            cfg.durabilityGuardChance = readDoubleArray(root, "durabilityGuardChance", cfg.durabilityGuardChance);
            cfg.areaTriggerChance = readDoubleArray(root, "areaTriggerChance", cfg.areaTriggerChance);
            cfg.areaExtraBlocks = readIntArray(root, "areaExtraBlocks", cfg.areaExtraBlocks);
            cfg.utilityExtraBlocks = readIntArray(root, "utilityExtraBlocks", cfg.utilityExtraBlocks);
            cfg.harvestYieldChance = readDoubleArray(root, "harvestYieldChance", cfg.harvestYieldChance);
            cfg.harvestYieldAmount = readIntArray(root, "harvestYieldAmount", cfg.harvestYieldAmount);
            return cfg;
        }

        /**
         * The version written is always the current one, and the result is what serializeConfig
         * returns.
         */
        JsonObject toJson() {
            JsonObject root = new JsonObject();
            root.addProperty("configVersion", CURRENT_CONFIG_VERSION);
            root.addProperty("enabled", enabled);

            JsonArray compatibilityBlacklist = new JsonArray();
            for (String entry : toolCompatibilityBlacklist) compatibilityBlacklist.add(entry);
            root.add("toolCompatibilityBlacklist", compatibilityBlacklist);

            JsonObject counts = new JsonObject();
            for (Map.Entry<ItemRarityTier, PerkCountRule> entry : perkCount.entrySet()) {
                JsonObject obj = new JsonObject();
                obj.addProperty("guaranteed", entry.getValue().guaranteed);
                obj.addProperty("extraChance", entry.getValue().extraChance);
                counts.add(entry.getKey().name(), obj);
            }
            root.add("perkCount", counts);

            JsonObject tiers = new JsonObject();
            for (Map.Entry<ItemRarityTier, Map<Integer, Integer>> entry : tierWeights.entrySet()) {
                JsonObject obj = new JsonObject();
                for (Map.Entry<Integer, Integer> weight : entry.getValue().entrySet()) {
                    obj.addProperty(String.valueOf(weight.getKey()), weight.getValue());
                }
                tiers.add(entry.getKey().name(), obj);
            }
            root.add("tierWeights", tiers);

            JsonObject toolWeights = new JsonObject();
            for (Map.Entry<ToolType, Map<String, Integer>> entry : toolPerkWeights.entrySet()) {
                JsonObject obj = new JsonObject();
                for (Map.Entry<String, Integer> weight : entry.getValue().entrySet()) {
                    obj.addProperty(weight.getKey(), weight.getValue());
                }
                toolWeights.add(entry.getKey().name(), obj);
            }
            root.add("toolPerkWeights", toolWeights);

            root.add("breakEfficiencyBonus", toJsonArray(breakEfficiencyBonus));
            root.add("durabilityGuardChance", toJsonArray(durabilityGuardChance));
            root.add("areaTriggerChance", toJsonArray(areaTriggerChance));
            root.add("areaExtraBlocks", toJsonArray(areaExtraBlocks));
            root.add("utilityExtraBlocks", toJsonArray(utilityExtraBlocks));
            root.add("harvestYieldChance", toJsonArray(harvestYieldChance));
            root.add("harvestYieldAmount", toJsonArray(harvestYieldAmount));
            return root;
        }

        /**
         * Matches when either the normalized namespace or the normalized full item id is in the
         * set, so one entry can cover a whole mod or a single item.
         */
        boolean isToolCompatibilityBlacklisted(String namespace, String itemId) {
            String normalizedNamespace = UtilityPerkManager.normalizeCompatibilityEntry(namespace);
            String normalizedItemId = UtilityPerkManager.normalizeCompatibilityEntry(itemId);
            return toolCompatibilityBlacklist.contains(normalizedNamespace)
                || toolCompatibilityBlacklist.contains(normalizedItemId);
        }

        /**
         * Guaranteed count plus one extra with probability extraChance; with the defaults RARE
         * gives 1, or 2 about 35% of the time. A rarity without a rule gives 0.
         */
        int rollPerkCount(ItemRarityTier rarity, Random random) {
            PerkCountRule rule = perkCount.get(rarity);
            if (rule == null) return 0;
            return rule.guaranteed + (random.nextDouble() < rule.extraChance ? 1 : 0);
        }

        /**
         * Weighted tier pick in map order. EPIC's defaults (1:10, 2:60, 3:27, 4:3) total 100, so
         * rolls 0-9 give 1, 10-69 give 2, 70-96 give 3 and 97-99 give 4. If all weights are zero,
         * roll is 0, no entry passes and tier 1 is returned.
         */
        int rollTier(ItemRarityTier rarity, Random random) {
            Map<Integer, Integer> weights = tierWeights.get(rarity);
            if (weights == null || weights.isEmpty()) return 1;
            int total = 0;
            for (int weight : weights.values()) total += weight;
            int roll = random.nextInt(Math.max(1, total));
            int cursor = 0;
            for (Map.Entry<Integer, Integer> entry : weights.entrySet()) {
                cursor += entry.getValue();
                if (roll < cursor) return clampTier(entry.getKey());
            }
            return 1;
        }

        /**
         * ALL entries go in first and the tool type's entries are then put over them, so a
         * tool-specific weight replaces the shared weight for the same id.
         */
        Map<String, Integer> getPool(ToolType type) {
            Map<String, Integer> pool = new LinkedHashMap<>();
            Map<String, Integer> all = toolPerkWeights.get(ToolType.ALL);
            if (all != null) pool.putAll(all);
            Map<String, Integer> typed = toolPerkWeights.get(type);
            if (typed != null) pool.putAll(typed);
            return pool;
        }

        /**
         * Checks every tool's pool, not just one type's, so a perk stays valid on any stack as
         * long as some pool lists it.
         */
        boolean isKnownPerk(String id) {
            for (Map<String, Integer> pool : toolPerkWeights.values()) if (pool.containsKey(id)) return true;
            return false;
        }

        /**
         * Copies the fallback and overwrites at most the first five positions. For example [0.1,
         * 0.2] for breakEfficiencyBonus gives [0.1, 0.2, 0.20, 0.28, 0.38], and extra entries are
         * ignored.
         */
        private static double[] readDoubleArray(JsonObject root, String name, double[] fallback) {
            if (!root.has(name)) return fallback;
            JsonArray array = root.getAsJsonArray(name);
            double[] values = fallback.clone();
            for (int i = 0; i < Math.min(5, array.size()); i++) {
                values[i] = array.get(i).getAsDouble();
            }
            return values;
        }

        private static int[] readIntArray(JsonObject root, String name, int[] fallback) {
            if (!root.has(name)) return fallback;
            JsonArray array = root.getAsJsonArray(name);
            int[] values = fallback.clone();
            for (int i = 0; i < Math.min(5, array.size()); i++) {
                values[i] = array.get(i).getAsInt();
            }
            return values;
        }

        private static JsonArray toJsonArray(double[] values) {
            JsonArray array = new JsonArray();
            for (double value : values) array.add(value);
            return array;
        }

        private static JsonArray toJsonArray(int[] values) {
            JsonArray array = new JsonArray();
            for (int value : values) array.add(value);
            return array;
        }
    }

    /**
     * The constructor clamps guaranteed to at least 0 and extraChance to 0..1, so an extraChance
     * of 1.5 means the extra perk always rolls.
     */
    private static final class PerkCountRule {
        final int guaranteed;
        final double extraChance;

        PerkCountRule(int guaranteed, double extraChance) {
            this.guaranteed = Math.max(0, guaranteed);
            this.extraChance = Math.max(0.0, Math.min(1.0, extraChance));
        }
    }
}
