// Stand-in for Minecraft's MinecraftServer (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import java.util.List;

/** The integrated server: one level, the player list and the command dispatcher. */
public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return dispatcher;
    }

    /** The server console: operator level 4, feedback printed to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4,
                message -> System.out.println(message.getString().replaceAll("\u00a7.", "")));
    }

    /** Runs one command line, with or without a leading slash; a syntax error goes to the source. */
    public int runCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /** One server tick: the level's game time advances, then every player ticks. */
    public void tickServer() {
        overworld.advanceGameTime();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }
}
