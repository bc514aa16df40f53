// Stand-in for NeoForge's PacketDistributor (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import java.util.List;

/**
 * Sends a payload to clients: it is encoded once with the codec registered for its type, then
 * each receiving client decodes its own copy and runs the registered handler. The player's
 * connection keeps the decoded payload.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        send(payload, List.of(player));
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        send(payload, List.copyOf(ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()));
    }

    private static <T extends CustomPacketPayload> void send(CustomPacketPayload payload, List<ServerPlayer> players) {
        @SuppressWarnings("unchecked")
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.findToClient(payload.type());
        if (registration == null) {
            throw new IllegalStateException("No play-to-client payload registered for " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        registration.codec().encode(buffer, typed);
        for (ServerPlayer player : players) {
            T received = registration.codec().decode(buffer.copy());
            // The handler runs here, during the send, with the server player; in NeoForge it runs
            // later on the receiving client.
            IPayloadContext context = () -> (Player) player;
            registration.handler().handle(received, context);
            player.connection.received.add(received);
        }
    }
}
