/*
 * Plays the mod's server-side rules through the host. It covers rolling rarities on login, respawn
 * and holding, attribute bonuses on equipped slots, mining speed, and the pickaxe, hoe and axe
 * perks. startGame starts a server with the CHANCES and BUFFS files plus any extra name/content
 * pairs, which follow them in the list, and joins one player. hold puts an item in inventory slot
 * 0 and returns the main-hand stack, so the tests rely on slot 0 being selected.
 */
package com.torrovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.rarity.RarityManager;
import com.torrovex.utility.UtilityPerkManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

/** Rolls, attribute bonuses and tool perks, made deterministic through single-tier pools and chances of 1.0. */
class GameplayTest extends HostTest {
    /**
     * Every pool holds one tier, so the rolls are fixed: the sword is Legendary, and the pickaxe,
     * axe, hoe and chestplate are Epic.
     */
    private static final String CHANCES = "{ \"minecraft:diamond_sword\": { \"LEGENDARY\": 1 },"
            + " \"minecraft:diamond_pickaxe\": { \"EPIC\": 1 }, \"minecraft:diamond_axe\": { \"EPIC\": 1 },"
            + " \"minecraft:diamond_hoe\": { \"EPIC\": 1 }, \"minecraft:diamond_chestplate\": { \"EPIC\": 1 } }";
    /**
     * Epic items get exactly two perks, each at tier 3 because that is the only weighted tier.
     * Each listed tool type has exactly two perks, so every tool gets both of its perks. Chances
     * of 1.0 at every tier make durability guard and extra harvest yield always trigger.
     */
    private static final String BUFFS = "{ \"configVersion\": 6, \"enabled\": true, \"toolCompatibilityBlacklist\": [],"
            + " \"perkCount\": { \"EPIC\": { \"guaranteed\": 2, \"extraChance\": 0.0 } },"
            + " \"tierWeights\": { \"EPIC\": { \"3\": 100 } },"
            + " \"toolPerkWeights\": { \"PICKAXE\": { \"ore_vein\": 1, \"break_efficiency\": 1 },"
            + " \"AXE\": { \"clean_strip\": 1, \"durability_guard\": 1 },"
            + " \"HOE\": { \"harvest_replant\": 1, \"bountiful_harvest\": 1 } },"
            + " \"durabilityGuardChance\": [1.0, 1.0, 1.0, 1.0, 1.0], \"harvestYieldChance\": [1.0, 1.0, 1.0, 1.0, 1.0] }";

    private MinecraftServer server;
    private ServerPlayer player;

    private void startGame(String... extraFiles) {
        // Extra pairs come after the defaults; the equipped-bonus test relies on a later
        // rarity_chances.json replacing CHANCES.
        List<String> files = new ArrayList<>(List.of("rarity_chances.json", CHANCES, "utility_buffs.json", BUFFS));
        files.addAll(List.of(extraFiles));
        server = startWith(files.toArray(new String[0]));
        player = join(server, "Alex", 0);
    }

    private ItemStack hold(Item item) {
        player.getInventory().setItem(0, new ItemStack(item));
        return player.getMainHandItem();
    }

    private ServerLevel level() {
        return server.overworld();
    }

    private int countBlocks(Block block, BlockPos from, BlockPos to) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (level().getBlockState(pos).is(block)) count++;
        }
        return count;
    }

    private static ItemStack withSetId(Item item, String setId) {
        ItemStack stack = new ItemStack(item);
        // Puts SetID into the stack's custom data, which the setid_ files match through the
        // item{SetID:value} form.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString("SetID", setId));
        return stack;
    }

    @Test
    void loginRollsPooledItemsOnceAndFollowsThePriorityOrder() {
        MinecraftServer first = startWith("rarity_chances.json", CHANCES,
                "setid_fixed-rarities.json", "{ \"minecraft:diamond{SetID:boss}\": \"SUPREME\" }",
                "setid_raritychances.json", "{ \"minecraft:diamond_sword{SetID:set}\": { \"MYTHICAL\": 1 } }");
        // The player is built and filled before placeNewPlayer, so the stacks are already in the
        // inventory when the login roll runs.
        ServerPlayer alex = new ServerPlayer(first, "Alex", 0);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        ItemStack setSword = withSetId(Items.DIAMOND_SWORD, "set");
        ItemStack rolledSword = new ItemStack(Items.DIAMOND_SWORD);
        RarityManager.storeRarity(rolledSword, ItemRarityTier.RARE);
        ItemStack diamond = new ItemStack(Items.DIAMOND);
        ItemStack bossDiamond = withSetId(Items.DIAMOND, "boss");
        ItemStack stick = new ItemStack(Items.STICK);
        ItemStack[] stacks = {sword, setSword, rolledSword, diamond, bossDiamond, stick};
        for (int i = 0; i < stacks.length; i++) {
            alex.getInventory().setItem(10 + i, stacks[i]);
        }

        first.getPlayerList().placeNewPlayer(alex);

        // Priority decides each result: the plain sword rolls from its item pool, the set sword's
        // SetID pool beats the item pool, and an already stored Rare is not rolled again.
        assertEquals(ItemRarityTier.LEGENDARY, RarityManager.getStoredRarity(sword));
        assertEquals(ItemRarityTier.MYTHICAL, RarityManager.getStoredRarity(setSword));
        assertEquals(ItemRarityTier.RARE, RarityManager.getStoredRarity(rolledSword));
        // Fixed rarities resolve on read without being stored: the diamond from the defaults and
        // the boss diamond from its SetID entry, while the unlisted stick falls back to Common.
        assertEquals(ItemRarityTier.EPIC, RarityManager.getRarity(diamond));
        assertEquals(ItemRarityTier.SUPREME, RarityManager.getRarity(bossDiamond));
        assertEquals(ItemRarityTier.COMMON, RarityManager.getRarity(stick));
        assertFalse(RarityManager.hasStoredRarity(diamond) || RarityManager.hasStoredRarity(bossDiamond)
                || RarityManager.hasStoredRarity(stick));

        // A stack added after login is rolled by the respawn.
        ItemStack lateSword = new ItemStack(Items.DIAMOND_SWORD);
        alex.getInventory().setItem(20, lateSword);
        first.getPlayerList().respawn(alex);
        assertEquals(ItemRarityTier.LEGENDARY, RarityManager.getStoredRarity(lateSword));
    }

    @Test
    void takingAPickaxeIntoTheMainHandStoresItsRarityAndPerks() {
        startGame();

        ItemStack pickaxe = hold(Items.DIAMOND_PICKAXE);

        // Holding the pickaxe is enough to roll it and give it both pickaxe perks at tier 3.
        assertEquals(ItemRarityTier.EPIC, RarityManager.getStoredRarity(pickaxe));
        assertEquals(3, UtilityPerkManager.getPerkTier(pickaxe, UtilityPerkManager.ORE_VEIN));
        assertEquals(3, UtilityPerkManager.getPerkTier(pickaxe, UtilityPerkManager.BREAK_EFFICIENCY));
    }

    @Test
    void equippedItemsAddTheirScaledBonusesToTheirOwnSlotsOnly() {
        // Switching the sword's pool to Epic gives it the same 1.5 multiplier as the chestplate.
        startGame("rarity_chances.json", CHANCES.replace("\"LEGENDARY\": 1", "\"EPIC\": 1"));

        hold(Items.DIAMOND_SWORD);
        // Attack damage is the base 1.0 plus 0.8 × 1.5 = 2.2, and attack speed is 4.0 plus 0.08 ×
        // 1.5 = 4.12. Emptying the slot removes both modifiers.
        assertEquals(1.0 + 0.8 * 1.5, player.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1e-9);
        assertEquals(4.0 + 0.08 * 1.5, player.getAttribute(Attributes.ATTACK_SPEED).getValue(), 1e-9);
        player.getInventory().setItem(0, ItemStack.EMPTY);
        assertEquals(1.0, player.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1e-9);
        assertEquals(4.0, player.getAttribute(Attributes.ATTACK_SPEED).getValue(), 1e-9);

        // In the main hand the chestplate adds no armour. In slot 38, the chest armour slot, it
        // adds 1.5 armour and 0.5 × 1.5 = 0.75 toughness.
        hold(Items.DIAMOND_CHESTPLATE);
        assertEquals(0.0, player.getAttribute(Attributes.ARMOR).getValue(), 1e-9);
        player.getInventory().setItem(38, new ItemStack(Items.DIAMOND_CHESTPLATE));
        assertEquals(1.0 * 1.5, player.getAttribute(Attributes.ARMOR).getValue(), 1e-9);
        assertEquals(0.5 * 1.5, player.getAttribute(Attributes.ARMOR_TOUGHNESS).getValue(), 1e-9);

        startGame("solsitemrarity-common.toml", "[general]\napplyAttributeModifiers = false\n");
        hold(Items.DIAMOND_SWORD);
        assertEquals(1.0, player.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1e-9);
    }

    @Test
    void miningSpeedGetsTheScaledBonusPlusBreakEfficiency() {
        startGame("rarity_attributes.json", "{ \"minecraft:diamond_pickaxe\": { \"miningSpeedBonus\": 0.2 } }");
        hold(Items.DIAMOND_PICKAXE);

        // 8.0 × (1 + 0.2 × 1.5 + 0.20) = 8.0 × 1.5 = 12.0, combining the Epic mining bonus with
        // tier-3 break efficiency.
        assertEquals(8.0 * (1.0 + 0.2 * 1.5 + 0.20), player.getDestroySpeed(Blocks.STONE.defaultBlockState()), 1e-4);
    }

    /**
     * Lays a straight row of iron ore along x at y = 10, z = 0, with each block touching the next.
     */
    private void layOres(int count) {
        for (int x = 0; x < count; x++) {
            level().setBlock(new BlockPos(x, 10, 0), Blocks.IRON_ORE.defaultBlockState(), 3);
        }
    }

    private int oresLeft() {
        return countBlocks(Blocks.IRON_ORE, new BlockPos(0, 10, 0), new BlockPos(9, 10, 0));
    }

    @Test
    void veinMinerBreaksConnectedOresUpToTheTierCapOnlyWhileSneaking() {
        startGame();
        hold(Items.DIAMOND_PICKAXE);
        layOres(10);

        // Without sneaking, only the struck ore breaks, leaving 9.
        player.gameMode.destroyBlock(new BlockPos(0, 10, 0));
        assertEquals(9, oresLeft());

        player.setShiftKeyDown(true);
        // Sneaking breaks the struck ore plus six connected ones, the tier-3 cap, so 9 - 1 - 6 = 2
        // remain.
        player.gameMode.destroyBlock(new BlockPos(1, 10, 0));
        assertEquals(9 - 1 - 6, oresLeft());

        layOres(10);
        List<BlockPos> refused = new ArrayList<>();
        // Cancels every break event except the one at the origin. Six refusals show that each
        // extra block the vein takes fires its own break event, which can veto it.
        NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, event -> {
            if (!event.getPos().equals(new BlockPos(0, 10, 0))) {
                refused.add(event.getPos());
                event.setCanceled(true);
            }
        });
        player.gameMode.destroyBlock(new BlockPos(0, 10, 0));
        assertEquals(6, refused.size());
    }

    @Test
    void connectedPerksStayOffWhenDisabledOrBlacklisted() {
        // disableConnectedToolPerks in the TOML file stops the vein even while sneaking.
        startGame("solsitemrarity-common.toml", "[general]\ndisableConnectedToolPerks = true\n");
        hold(Items.DIAMOND_PICKAXE);
        player.setShiftKeyDown(true);
        layOres(10);
        player.gameMode.destroyBlock(new BlockPos(0, 10, 0));
        assertEquals(9, oresLeft());

        startGame();
        hold(Items.DIAMOND_PICKAXE);
        player.setShiftKeyDown(true);
        // Blacklisting the pickaxe and then reloading turns the vein off for that item on a
        // running server.
        write(configFile("utility_buffs.json"), BUFFS.replace("\"toolCompatibilityBlacklist\": []",
                "\"toolCompatibilityBlacklist\": [\"minecraft:diamond_pickaxe\"]"));
        server.runCommand(new CommandSourceStack(server, null, 4, line -> { }), "solsrarity reload");
        layOres(10);
        player.gameMode.destroyBlock(new BlockPos(0, 10, 0));
        assertEquals(9, oresLeft());
    }

    @Test
    void harvestReplantReplantsTheNextTickAndBountifulHarvestDropsExtraProduce() {
        startGame();
        hold(Items.DIAMOND_HOE);
        BlockPos origin = new BlockPos(0, 10, 0);
        for (int x = 0; x < 3; x++) {
            level().setBlock(origin.offset(x, 0, 0), Blocks.WHEAT.getStateForAge(7), 3);
        }

        // Without sneaking, the harvested crop stays air until the next server tick, when it is
        // replanted at age 0, and a single wheat drop lands.
        player.gameMode.destroyBlock(origin);
        assertTrue(level().getBlockState(origin).isAir());
        server.tickServer();
        assertEquals(Blocks.WHEAT.getStateForAge(0), level().getBlockState(origin));
        assertEquals(1, level().getDrops().size());
        assertEquals(Items.WHEAT, level().getDrops().get(0).getItem());

        player.setShiftKeyDown(true);
        // The origin is regrown to full age, because the replant left it at age 0. Sneaking then
        // also harvests and replants the two neighbours in the row.
        level().setBlock(origin, Blocks.WHEAT.getStateForAge(7), 3);
        player.gameMode.destroyBlock(origin);
        assertEquals(Blocks.WHEAT.getStateForAge(0), level().getBlockState(origin.offset(1, 0, 0)));
        assertEquals(Blocks.WHEAT.getStateForAge(0), level().getBlockState(origin.offset(2, 0, 0)));
    }

    @Test
    void cleanStripStripsNearbyLogsForOneDurabilityEach() {
        startGame();
        ItemStack axe = hold(Items.DIAMOND_AXE);
        BlockPos origin = new BlockPos(0, 10, 0);
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-1, 0, -1), origin.offset(1, 0, 1))) {
            level().setBlock(pos, Blocks.OAK_LOG.defaultBlockState(), 3);
        }
        player.setShiftKeyDown(true);

        // Sneak-using the axe on the centre log strips four of the eight surrounding logs but not
        // the centre. Each stripped log costs one durability, 4 in total.
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, origin);

        assertEquals(4, countBlocks(Blocks.STRIPPED_OAK_LOG, origin.offset(-1, 0, -1), origin.offset(1, 0, 1)));
        assertTrue(level().getBlockState(origin).is(Blocks.OAK_LOG));
        assertEquals(4, axe.getDamageValue());
    }

    @Test
    void durabilityGuardUndoesNewDamageAndSavesABreakingTool() {
        startGame();
        ItemStack axe = hold(Items.DIAMOND_AXE);
        server.tickServer();

        // The 3 damage is gone after the following server tick.
        axe.hurtAndBreak(3, player, InteractionHand.MAIN_HAND);
        server.tickServer();
        assertEquals(0, axe.getDamageValue());

        // Damage equal to the maximum would break the axe, but the guard keeps it in the hand one
        // point short of breaking, at maxDamage - 1.
        axe.hurtAndBreak(axe.getMaxDamage(), player, InteractionHand.MAIN_HAND);
        ItemStack saved = player.getMainHandItem();
        assertEquals(Items.DIAMOND_AXE, saved.getItem());
        assertEquals(axe.getMaxDamage() - 1, saved.getDamageValue());
    }
}
