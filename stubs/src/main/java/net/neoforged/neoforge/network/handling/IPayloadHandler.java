// Stand-in for NeoForge's IPayloadHandler (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> {
    void handle(T payload, IPayloadContext context);
}
