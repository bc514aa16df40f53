// Stand-in for Minecraft's CustomPacketPayload (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
