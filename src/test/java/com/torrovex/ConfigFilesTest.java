/*
 * Checks how starting the host on a game directory creates, reads and upgrades the mod's config
 * files. Each test first writes whatever files it needs, starts the host with ExampleHost.start or
 * startWith, and then inspects both the files on disk and the rarities RarityManager reports.
 * Migrations are checked through the version numbers left behind and through which old files
 * remain.
 */
package com.torrovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.rarity.RarityManager;
import example.ExampleHost;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

class ConfigFilesTest extends HostTest {

    @Test
    void startOnAnEmptyGameDirWritesEveryFileAndLoadsTheDefaults() {
        ExampleHost.start(gameDir);

        // Every JSON file, the version file and the instructions go in the mod's config folder,
        // while the TOML file is written directly under config.
        for (String name : new String[] {"rarity_chances.json", "custom_rarities.json", "rarity_attributes.json",
                "utility_buffs.json", "setid_raritychances.json", "setid_fixed-rarities.json", "setid_attributes.json",
                "config_version.json", "_instruction.txt"}) {
            assertTrue(Files.exists(configFile(name)), name);
        }
        assertTrue(Files.exists(gameDir.resolve("config/solsitemrarity-common.toml")));
        assertTrue(RarityManager.getAssignmentCount() > 0);
        // With only default files, a diamond resolves to Epic and the stick to Common.
        assertEquals(ItemRarityTier.EPIC, RarityManager.getRarity(new ItemStack(Items.DIAMOND)));
        assertEquals(ItemRarityTier.COMMON, RarityManager.getRarity(new ItemStack(Items.STICK)));
    }

    @Test
    void anOlderConfigMigratesItsChangedFixedRaritiesIntoCustomRarities() {
        // No version file exists here, so the start migrates fixed_rarities.json as an older
        // config.
        write(configFile("fixed_rarities.json"),
                "{ \"minecraft:diamond\": \"LEGENDARY\", \"minecraft:nether_star\": \"MYTHICAL\", \"othermod:gem\": \"RARE\" }");

        ExampleHost.start(gameDir);

        JsonObject custom = JsonParser.parseString(read(configFile("custom_rarities.json"))).getAsJsonObject();
        // Only the diamond and gem entries reach custom_rarities.json; the nether_star entry does
        // not. The old file is deleted and the version becomes 6.
        assertEquals(2, custom.size());
        assertEquals("LEGENDARY", custom.get("minecraft:diamond").getAsString());
        assertEquals("RARE", custom.get("othermod:gem").getAsString());
        assertFalse(Files.exists(configFile("fixed_rarities.json")));
        assertEquals(6, JsonParser.parseString(read(configFile("config_version.json"))).getAsJsonObject().get("version").getAsInt());
        assertEquals(ItemRarityTier.LEGENDARY, RarityManager.getRarity(new ItemStack(Items.DIAMOND)));
    }

    @Test
    void anUnreadableFixedRaritiesFileIsKeptAndMigratedOnceItCanBeRead() {
        // The gem's value is an object instead of a tier name, so migration cannot read the file.
        // It is kept and the version stays 1 until a readable file is written and the host starts
        // again.
        startWith("config_version.json", "{ \"version\": 1 }",
                "fixed_rarities.json", "{ \"othermod:gem\": { \"tier\": \"RARE\" } }");

        assertTrue(Files.exists(configFile("fixed_rarities.json")));
        assertEquals(1, JsonParser.parseString(read(configFile("config_version.json"))).getAsJsonObject().get("version").getAsInt());

        write(configFile("fixed_rarities.json"), "{ \"othermod:gem\": \"RARE\" }");
        ExampleHost.start(gameDir);
        JsonObject custom = JsonParser.parseString(read(configFile("custom_rarities.json"))).getAsJsonObject();
        assertEquals("RARE", custom.get("othermod:gem").getAsString());
        assertFalse(Files.exists(configFile("fixed_rarities.json")));
    }

    @Test
    void anOlderUtilityBuffsFileLosesTheMovedSettingAndGainsTheBlacklist() {
        // A version-4 buffs file becomes version 6: it loses disableConnectedToolPerks, gains a
        // blacklist starting with tconstruct, and keeps perkCount.
        startWith("utility_buffs.json", "{ \"configVersion\": 4, \"disableConnectedToolPerks\": true,"
                + " \"perkCount\": { \"EPIC\": { \"guaranteed\": 2 } } }");

        JsonObject buffs = JsonParser.parseString(read(configFile("utility_buffs.json"))).getAsJsonObject();
        assertEquals(6, buffs.get("configVersion").getAsInt());
        assertFalse(buffs.has("disableConnectedToolPerks"));
        assertEquals("tconstruct", buffs.getAsJsonArray("toolCompatibilityBlacklist").get(0).getAsString());
        assertTrue(buffs.has("perkCount"));
    }

    @Test
    void theTomlFileIsReadAndAnInvalidValueKeepsItsDefault() {
        // defaultRarity RARE reaches the unpooled stick even with the bad enabled value in the
        // same file, while epic = 50.0 is not accepted, so the Epic multiplier stays 1.5.
        startWith("solsitemrarity-common.toml", "[general]\ndefaultRarity = \"RARE\"\nenabled = \"yes\"\n[multipliers]\nepic = 50.0\n");

        assertEquals(ItemRarityTier.RARE, RarityManager.getRarity(new ItemStack(Items.STICK)));
        assertEquals(1.5, RarityManager.getAttributeMultiplier(ItemRarityTier.EPIC));
    }
}
