// Stand-in for NeoForge's PayloadRegistrar (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.HashMap;
import java.util.Map;

public class PayloadRegistrar {
    private static final Map<Identifier, Registration<?>> TO_CLIENT = new HashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A second registration of an id silently replaces the first here; NeoForge throws on
        // duplicates.
        TO_CLIENT.put(type.id(), new Registration<>(version, codec, handler));
        return this;
    }

    /** The play-to-client registration for a payload type, or null if none was made. */
    public static Registration<?> findToClient(CustomPacketPayload.Type<?> type) {
        return TO_CLIENT.get(type.id());
    }

    public record Registration<T extends CustomPacketPayload>(String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
