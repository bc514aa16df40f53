package com.torrovex.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the mod's payloads on the mod bus; the reload packet only travels from server to
 * client.
 */
public class NetworkHandler {
    /**
     * Sent to the registrar as the payload version for the reload packet. Change it whenever that
     * packet's encoding changes.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToClient(ConfigReloadPacket.TYPE, ConfigReloadPacket.STREAM_CODEC, ConfigReloadPacket::handle);
    }
}
