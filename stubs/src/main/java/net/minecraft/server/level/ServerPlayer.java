// Stand-in for Minecraft's ServerPlayer (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final MinecraftServer server;
    private final int permissionLevel;
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(server.overworld(), name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /**
     * Only records the message, unlike Minecraft, which sends it to the client.
     */
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    /** Every chat line this player has been sent. */
    public List<Component> getMessages() {
        return messages;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel, this::sendSystemMessage);
    }
}
