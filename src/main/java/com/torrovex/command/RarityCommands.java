/*
 * Adds the /solsrarity operator command with reload, info and help subcommands, and an /sr alias
 * that redirects into it. The class goes on the game event bus as a class, so the static listener
 * runs whenever commands are registered. Reload rebuilds RarityManager, broadcasts a
 * ConfigReloadPacket to every player, and reports the result. Info and help only print fixed chat
 * lines styled with § formatting codes. Each handler returns 1 on success and 0 on failure,
 * following the Brigadier convention.
 */
package com.torrovex.command;

import com.torrovex.ItemRarityMod;
import com.torrovex.network.ConfigReloadPacket;
import com.torrovex.rarity.RarityManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class RarityCommands {
    
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The /solsrarity root has to be registered before /sr, because the alias looks up that
        // node by name to redirect to it. The alias also repeats the gamemaster requirement. A
        // redirect jumps straight to the reload, info and help nodes, which have no permission
        // check of their own, so without it the subcommands would be reachable through /sr.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // /solsrarity command
        dispatcher.register(
            Commands.literal("solsrarity")
                .requires(Commands.hasPermission(new PermissionCheck.Require(Permissions.COMMANDS_GAMEMASTER)))
                .then(Commands.literal("reload")
                    .executes(RarityCommands::reloadConfig))
                .then(Commands.literal("info")
                    .executes(RarityCommands::showInfo))
                .then(Commands.literal("help")
                    .executes(RarityCommands::showHelp))
        );
        
        // /sr shorthand - redirects to /solsrarity
        dispatcher.register(
            Commands.literal("sr")
                .requires(Commands.hasPermission(new PermissionCheck.Require(Permissions.COMMANDS_GAMEMASTER)))
                .redirect(dispatcher.getRoot().getChild("solsrarity"))
        );
    }
    
    /**
     * The server-side reload runs before the broadcast, so clients are only told to refresh once
     * the new assignments exist. Any exception from either step lands in the catch block. If the
     * broadcast throws, the server has already switched to the reloaded data even though a failure
     * is reported.
     */
    private static int reloadConfig(CommandContext<CommandSourceStack> context) {
        try {
            // Reload rarity manager from JSON files
            RarityManager.reload();
            
            // Sync updated config to all connected clients
            PacketDistributor.sendToAllPlayers(new ConfigReloadPacket());
            
            // Read once after the broadcast. With three players online, the third message reads
            // "Synced to 3 connected player(s)".
            int playerCount = context.getSource().getServer().getPlayerList().getPlayers().size();
            
            // Passing true also reports this line to other operators and to the server log. The
            // two detail lines pass false, so only the sender sees them.
            context.getSource().sendSuccess(() -> Component.literal(
                "§a[Sol's Rarity] §fConfiguration reloaded successfully!"), true);
            // The count is read after the reload, so it shows the new number of assignments.
            context.getSource().sendSuccess(() -> Component.literal(
                "§7Loaded " + RarityManager.getAssignmentCount() + " rarity assignments"), false);
            context.getSource().sendSuccess(() -> Component.literal(
                "§7Synced to " + playerCount + " connected player(s)"), false);
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal(
                "§c[Sol's Rarity] §fFailed to reload configuration: " + e.getMessage()));
            // The chat message carries only the exception text, while the log keeps the full stack
            // trace for diagnosis.
            ItemRarityMod.LOGGER.error("Failed to reload config", e);
            // A result of 0 tells Brigadier the command did not succeed.
            return 0;
        }
    }
    
    /**
     * Prints a fixed info sheet to the sender only. The only live values are VERSION and the
     * current assignment count; the tier names, colours and feature list are hard-coded text and
     * have to be edited here by hand.
     */
    private static int showInfo(CommandContext<CommandSourceStack> context) {
        context.getSource().sendSuccess(() -> Component.literal(
            "§6§l==============================" ), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§6§l   Sol's Item Rarity Mod"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§6§l==============================" ), false);
        // Empty literals act as blank spacer lines between sections.
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§7Version: §f" + ItemRarityMod.VERSION), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§7Author: §fmodauthor"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§7Loaded Assignments: §f" + RarityManager.getAssignmentCount()), false);
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§e§lRarity Tiers:"), false);
        // Each tier line opens with §8 (dark grey) for the bracketed number, then a colour code
        // for the tier name.
        context.getSource().sendSuccess(() -> Component.literal(
            "  §8[1] §fCommon §8- White (Static)"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §8[2] §aUncommon §8- Green & White Chroma"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §8[3] §bRare §8- Cyan & White Chroma"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §8[4] §9Epic §8- Blue & White Chroma"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §8[5] §6Legendary §8- Rainbow Chroma"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §8[6] §fMythical §8- Black & White Chroma"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §8[7] §4Supreme §8- Red & Black Chroma"), false);
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§e§lFeatures:"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §7- Animated chroma item names"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §7- Custom item slot borders by rarity"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §7- Tooltip border colors"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §7- Attribute bonuses per rarity"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §7- SetID-based rarity assignment"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §7- Server-to-client config sync"), false);
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§7Use §f/solsrarity help §7for configuration guide"), false);
        return 1;
    }
    
    /**
     * Prints a static help sheet to the sender only. The file names and the priority order below
     * are plain text and are not checked against the files that actually exist or the order
     * actually used.
     */
    private static int showHelp(CommandContext<CommandSourceStack> context) {
        context.getSource().sendSuccess(() -> Component.literal(
            "§6§l=== Sol's Rarity Help ==="), false);
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§e§lCommands:"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §f/solsrarity reload §8- Reload all configs"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §f/solsrarity info §8- Show mod information"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §f/solsrarity help §8- Show this help"), false);
        // Describes the redirect node registered in onRegisterCommands.
        context.getSource().sendSuccess(() -> Component.literal(
            "  §f/sr §8- Shortcut for /solsrarity"), false);
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§e§lConfig Files §7(in config/solsitemrarity/):"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §frarity_chances.json §8- Item rarity pools (random roll)"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §fcustom_rarities.json §8- Custom/override fixed rarities"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §frarity_attributes.json §8- Item stat bonuses"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §fsetid_fixed-rarities.json §8- SetID fixed rarities"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §fsetid_raritychances.json §8- SetID rarity pools"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §fsetid_attributes.json §8- SetID stat bonuses"), false);
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§e§lPriority Order:"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §7SetID Fixed > Custom/Internal Fixed > SetID Pool > Item Pool > Auto-detect"), false);
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "§e§lSetID Assignment (Easy):"), false);
        // The escaped quotes make the chat show literal double quotes around the SetID value.
        context.getSource().sendSuccess(() -> Component.literal(
            "  §7/give @p item{SetID:\"my_set\"} 1"), false);
        context.getSource().sendSuccess(() -> Component.literal(
            "  §8See _instruction.txt for detailed guide!"), false);
        // Always reports success, since printing the help cannot fail here.
        return 1;
    }
}
