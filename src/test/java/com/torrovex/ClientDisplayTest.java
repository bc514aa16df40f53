/*
 * Draws the mod's client-side output through the host's client and checks it either as tooltip
 * text or as pixels in an ARGB image. Each test starts a fresh game with startClient, which passes
 * alternating file names and contents to startWith, joins one player and makes it the client's
 * player. give puts stacks into that player's inventory, and tooltip flattens their tooltip lines
 * to strings. canvas replaces the shared image that alpha and blank read, so a render call must
 * come between canvas and any pixel check, and each later canvas throws the earlier picture away.
 */
package com.torrovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Tooltips, names, the hotbar name and borders, drawn by the host's client into an image. */
class ClientDisplayTest extends HostTest {
    /**
     * Each pool holds a single tier, so the sword always rolls Epic and the pickaxe always rolls
     * Legendary.
     */
    private static final String CHANCES = "{ \"minecraft:diamond_sword\": { \"EPIC\": 1 },"
            + " \"minecraft:diamond_pickaxe\": { \"LEGENDARY\": 1 } }";

    private ServerPlayer player;
    private Minecraft client;
    private BufferedImage image;

    private void startClient(String... files) {
        // Setting client.player makes tooltips and the GUI render for this joined server player.
        player = join(startWith(files), "Alex", 0);
        client = Minecraft.getInstance();
        client.player = player;
    }

    private GuiGraphics canvas() {
        image = new BufferedImage(client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight(),
                BufferedImage.TYPE_INT_ARGB);
        return new GuiGraphics(image);
    }

    private int alpha(int x, int y) {
        // The unsigned shift keeps alpha in 0..255, and a pixel nothing was drawn on stays 0
        // because a new ARGB image starts fully transparent.
        return image.getRGB(x, y) >>> 24;
    }

    private boolean blank() {
        return blank(0, image.getHeight());
    }

    /**
     * Scans rows from fromY up to but not including toY across the full width, so an empty range
     * counts as blank.
     */
    private boolean blank(int fromY, int toY) {
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (alpha(x, y) != 0) return false;
            }
        }
        return true;
    }

    private ItemStack give(int slot, Item item) {
        // Reads the stack back from the inventory so callers inspect the copy the inventory holds,
        // which is the one that carries a rolled rarity.
        player.getInventory().setItem(slot, new ItemStack(item));
        return player.getInventory().getItem(slot);
    }

    private List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(player).stream().map(Component::getString).toList();
    }

    @Test
    void tooltipShowsRarityBonusesPerksAndLore() {
        startClient("rarity_chances.json", CHANCES,
                "rarity_attributes.json", "{ \"minecraft:diamond_sword\": { \"attackDamageBonus\": 0.8, \"attackSpeedBonus\": 0.2 },"
                        + " \"minecraft:stick\": { \"luckBonus\": 0.5, \"customLore\": [\"A humble stick\"] } }");

        // Epic scales each configured bonus by 1.5, so 0.8 attack damage shows as +1.2 and 0.2
        // attack speed as +0.3. The rarity line comes second, right after the name.
        List<String> sword = tooltip(give(0, Items.DIAMOND_SWORD));
        assertEquals("\u00a77Rarity: Epic", sword.get(1));
        assertTrue(sword.stream().anyMatch(line -> line.contains("Epic Bonus") && line.contains("(x1.5)")), sword.toString());
        assertTrue(sword.contains("  \u2694 +1.2 Attack Damage"), sword.toString());
        assertTrue(sword.contains("  \u26a1 +0.3 Attack Speed"), sword.toString());

        // A stack that never entered an inventory has no stored roll, so a pooled item reads ???
        // and lists no bonuses.
        List<String> unrolled = tooltip(new ItemStack(Items.DIAMOND_SWORD));
        assertEquals("\u00a77Rarity: ???", unrolled.get(1));
        assertFalse(unrolled.stream().anyMatch(line -> line.contains("Bonus")));

        List<String> pickaxe = tooltip(give(0, Items.DIAMOND_PICKAXE));
        assertTrue(pickaxe.contains("[ Utility Perks ]"), pickaxe.toString());

        // The stick has no pool, so it reads Common without being rolled, and its custom lore is
        // the last line.
        List<String> stick = tooltip(new ItemStack(Items.STICK));
        assertEquals("\u00a77Rarity: Common", stick.get(1));
        assertEquals("A humble stick", stick.get(stick.size() - 1));
    }

    @Test
    void tooltipSwitchesTurnTheirPartsOff() {
        startClient("rarity_chances.json", CHANCES,
                "solsitemrarity-common.toml", "[general]\nshowRarityInTooltip = false\nshowAttributeBonuses = false\n");

        assertEquals(List.of("Diamond Sword"), tooltip(give(0, Items.DIAMOND_SWORD)));
    }

    @Test
    void namesAreColouredByTier() {
        startClient("rarity_chances.json", CHANCES);

        Component common = new ItemStack(Items.STICK).getTooltipLines(player).get(0);
        assertTrue(common.getSiblings().isEmpty());
        assertEquals(0xFFFFFF, common.getStyle().getColor().getValue());

        Component legendary = give(0, Items.DIAMOND_PICKAXE).getTooltipLines(player).get(0);
        assertEquals("Diamond Pickaxe", legendary.getString());
        Set<Integer> colours = new HashSet<>();
        // A chroma name is split into one sibling per letter, each coloured from the time and the
        // letter's position, so more than one distinct colour must appear.
        legendary.getSiblings().forEach(letter -> colours.add(letter.getStyle().getColor().getValue()));
        assertTrue(colours.size() > 1, colours.toString());

        // After restarting with chroma off, the Legendary name becomes a single component in the
        // flat colour 0xFFD700.
        startClient("rarity_chances.json", CHANCES, "solsitemrarity-common.toml", "[general]\nenableChromaTextEffects = false\n");
        Component plain = give(0, Items.DIAMOND_PICKAXE).getTooltipLines(player).get(0);
        assertEquals(0xFFD700, plain.getStyle().getColor().getValue());
        assertTrue(plain.getSiblings().isEmpty());
    }

    @Test
    void theHeldItemNameShowsInTierColourForTwoSeconds() throws InterruptedException {
        // The stick is fixed to Epic and chroma is off, so the held name has one predictable
        // colour that a single pixel can check.
        startClient("custom_rarities.json", "{ \"minecraft:stick\": \"EPIC\" }",
                "solsitemrarity-common.toml", "[general]\nenableChromaTextEffects = false\n");
        give(0, Items.STICK);

        client.renderGui(canvas());
        int x = (480 - client.font.width("Stick")) / 2;
        // 0xFF5555FF is full alpha over the colour 0x5555FF, expected at column x and row 270 - 59
        // = 211.
        assertEquals(0xFF5555FF, image.getRGB(x, 270 - 59));

        // Sleeping 2100 ms passes the two-second display time, after which rows 0 to 239 (270 - 30
        // = 240) are empty.
        Thread.sleep(2100);
        client.renderGui(canvas());
        assertTrue(blank(0, 270 - 30));

        // Switching away and back shows the name again, and with instabuild set the same colour is
        // expected 14 rows lower, at row 225.
        player.getInventory().setSelectedSlot(1);
        client.renderGui(canvas());
        player.getInventory().setSelectedSlot(0);
        player.getAbilities().instabuild = true;
        client.renderGui(canvas());
        assertEquals(0xFF5555FF, image.getRGB(x, 270 - 59 + 14));
    }

    @Test
    void hotbarAndContainerSlotsGetBordersForNonCommonItems() {
        startClient("custom_rarities.json", "{ \"minecraft:stick\": \"RARE\" }");
        give(0, Items.STICK);
        give(1, Items.WHEAT);
        client.screen = new InventoryScreen(player);
        // Moves the selection to slot 2, away from both slots whose borders are checked.
        player.getInventory().setSelectedSlot(2);

        client.renderGui(canvas());
        // slot0 = 240 - 91 + 3 = 152 and top = 270 - 16 - 3 - 1 = 250. The pixel just left of slot
        // 0 must be drawn, while the one just left of slot 1, 20 columns on, must stay clear
        // because wheat is common.
        int slot0 = 480 / 2 - 91 + 3;
        int top = 270 - 16 - 3 - 1;
        assertNotEquals(0, alpha(slot0 - 1, top));
        assertEquals(0, alpha(slot0 + 20 - 1, top));

        give(9, Items.DIAMOND);
        // A diamond is Epic by default, so its container slot at (8, 84) gets a border pixel one
        // up and one left, while the empty slot 18 columns to its right stays clear.
        client.renderScreen(canvas(), ItemStack.EMPTY, 0, 0);
        assertNotEquals(0, alpha(8 - 1, 84 - 1));
        assertEquals(0, alpha(8 + 18 - 1, 84 - 1));

        // With the border mode OFF, the same rare stick leaves the whole GUI render transparent.
        startClient("custom_rarities.json", "{ \"minecraft:stick\": \"RARE\" }",
                "solsitemrarity-common.toml", "[general]\nborderRenderMode = \"OFF\"\n");
        give(0, Items.STICK);
        player.getInventory().setSelectedSlot(2);
        client.renderGui(canvas());
        assertTrue(blank());
    }

    @Test
    void anEpicTooltipGetsItsTextureAndAFrameOutsideTheBox() {
        startClient();
        client.screen = new InventoryScreen(player);

        // renderScreen returns the identifier of the tooltip texture it used, or null when it used
        // none, as with the common stick below.
        Identifier texture = client.renderScreen(canvas(), new ItemStack(Items.DIAMOND), 200, 100);

        assertEquals(Identifier.fromNamespaceAndPath("itemrarity", "rarity_epic"), texture);
        // The pixel at (199, 88) lies above and left of the tooltip box, where the frame is drawn
        // outside the box.
        assertNotEquals(0, alpha(200 + 12 - 13, 100 - 12));
        assertEquals(null, client.renderScreen(canvas(), new ItemStack(Items.STICK), 200, 100));
    }
}
