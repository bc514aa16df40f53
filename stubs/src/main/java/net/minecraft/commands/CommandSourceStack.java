// Stand-in for Minecraft's CommandSourceStack (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Who runs a command: the server console (level 4) or a player (their operator level). */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, Consumer<Component> output) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** A broadcast line also reaches every other operator on the server. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        output.accept(text);
        // Sent unwrapped and without gamerule checks; the game marks the message with the sender's
        // name.
        if (broadcastToAdmins) {
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other != player && other.getPermissionLevel() >= 2) {
                    other.sendSystemMessage(text);
                }
            }
        }
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }
}
