// Stand-in for Minecraft's ServerGamePacketListenerImpl (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import java.util.ArrayList;
import java.util.List;

/** A player's connection; it keeps every payload its client received. */
public class ServerGamePacketListenerImpl {
    public final List<CustomPacketPayload> received = new ArrayList<>();
}
