/*
 * Runs the mod's commands on the host server and checks four things: the feedback text, the chat
 * each player sees, the packets queued on each connection and the rarity state afterwards. run
 * sends a command from a console-like source whose feedback lines fill the console list, and
 * playerLines joins every message a player has received. The packet counts rely on joining sending
 * one config packet and each successful reload sending one more.
 */
package com.torrovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrovex.config.RarityConfig;
import com.torrovex.network.ConfigReloadPacket;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.rarity.RarityManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

class CommandsTest extends HostTest {
    private final List<String> console = new ArrayList<>();

    private String run(MinecraftServer server, String command) {
        // The list is cleared on each call, so the returned text holds only this command's output
        // and nothing from earlier commands in the same test.
        console.clear();
        server.runCommand(new CommandSourceStack(server, null, 4, line -> console.add(line.getString())), command);
        return String.join("\n", console);
    }

    private static String playerLines(ServerPlayer player) {
        return String.join("\n", player.getMessages().stream().map(Component::getString).toList());
    }

    @Test
    void reloadAppliesTheFilesOnDiskAndSyncsEveryPlayer() {
        MinecraftServer server = startWith();
        ServerPlayer alex = join(server, "Alex", 0);
        ServerPlayer sam = join(server, "Sam", 2);
        // The file is written after the server has started, so only the reload can pick up the
        // stick entry.
        write(configFile("custom_rarities.json"), "{ \"minecraft:stick\": \"RARE\" }");

        String output = run(server, "/solsrarity reload");

        assertTrue(output.contains("Configuration reloaded successfully!"), output);
        assertTrue(output.contains("Loaded " + RarityManager.getAssignmentCount() + " rarity assignments"), output);
        assertTrue(output.contains("Synced to 2 connected player(s)"), output);
        // Each player holds two packets: the one from joining and the one from the reload.
        assertEquals(2, alex.connection.received.size());
        assertEquals(2, sam.connection.received.size());
        // Only Sam, joined with 2, gets the chat notice; Alex, joined with 0, gets none.
        assertEquals("\u00a7a[Sol's Rarity] \u00a7fConfiguration reloaded successfully!", playerLines(sam));
        assertTrue(alex.getMessages().isEmpty());
        assertEquals(ItemRarityTier.RARE, RarityManager.getRarity(new ItemStack(Items.STICK)));
    }

    @Test
    void infoAndHelpPrintTheirBlocksAndSrReachesTheSameCommands() {
        MinecraftServer server = startWith();

        // Commands work with or without the leading slash, and sr reaches the same subcommands as
        // solsrarity, while a bare sr is reported as incomplete.
        String info = run(server, "solsrarity info");
        assertTrue(info.contains("Version: \u00a7f1.71"), info);
        assertTrue(info.contains("Supreme \u00a78- Red & Black Chroma"), info);
        String help = run(server, "/sr help");
        assertTrue(help.contains("/solsrarity reload"), help);
        assertTrue(help.contains("rarity_chances.json"), help);
        assertTrue(help.contains("SetID Fixed > Custom/Internal Fixed > SetID Pool > Item Pool > Auto-detect"), help);
        assertTrue(run(server, "sr reload").contains("Configuration reloaded successfully!"));
        assertTrue(run(server, "sr").contains("Unknown or incomplete command"));
    }

    @Test
    void onlyGamemasterOperatorsCanRunEitherRoot() {
        MinecraftServer server = startWith();
        ServerPlayer player = join(server, "Guest", 1);
        ServerPlayer operator = join(server, "Op", 2);

        // The player joined with 1 is refused on both roots, and each refusal reads as an unknown
        // or incomplete command. Splitting on that phrase and subtracting one counts the two
        // refusals.
        server.runCommand(player.createCommandSourceStack(), "solsrarity reload");
        server.runCommand(player.createCommandSourceStack(), "sr info");
        String denied = playerLines(player);
        assertFalse(denied.contains("reloaded"), denied);
        assertFalse(denied.contains("Version"), denied);
        assertEquals(2, denied.split("Unknown or incomplete command").length - 1, denied);

        server.runCommand(operator.createCommandSourceStack(), "sr info");
        assertTrue(playerLines(operator).contains("Version"));
    }

    @Test
    void aJoiningPlayerReceivesTheServerConfigThroughTheCodec() {
        MinecraftServer server = startWith("custom_rarities.json", "{ \"othermod:gem\": \"LEGENDARY\" }");

        ServerPlayer player = join(server, "Alex", 0);

        // The only packet is the one sent on join. It is encoded with the stream codec and read
        // back as a string of at most 262144 characters, which must contain the custom entry in
        // compact JSON.
        assertEquals(1, player.connection.received.size());
        ConfigReloadPacket packet = assertInstanceOf(ConfigReloadPacket.class, player.connection.received.get(0));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ConfigReloadPacket.STREAM_CODEC.encode(buffer, packet);
        assertTrue(buffer.copy().readUtf(262144).contains("\"othermod:gem\":\"LEGENDARY\""));
        // The join sync also leaves the fixed rarity resolvable by the item's id.
        assertEquals(ItemRarityTier.LEGENDARY, RarityConfig.getFixedRarityForItem("othermod:gem"));
    }

    @Test
    void aConfigTooLongForThePacketFailsTheReloadInsteadOfBeingCut() {
        MinecraftServer server = startWith();
        ServerPlayer player = join(server, "Alex", 0);
        // 20000 entries of roughly 25 to 30 characters each make about half a million characters,
        // far past the 262144 limit the codec test reads with.
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < 20000; i++) {
            json.append(i == 0 ? "" : ",").append("\"othermod:item_").append(i).append("\": \"RARE\"");
        }
        write(configFile("custom_rarities.json"), json.append("}").toString());

        String output = run(server, "solsrarity reload");

        assertTrue(output.contains("Failed to reload configuration"), output);
        assertFalse(output.contains("reloaded successfully"), output);
        // The failed reload sends nothing, so the player still holds only the join packet.
        assertEquals(1, player.connection.received.size());
    }
}
