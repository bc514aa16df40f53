/*
 * Carries the mod's rarity configuration from server to client as a single JSON string. The
 * no-argument constructor snapshots the current config through RarityConfig, and the shared codec
 * writes and reads that string under a length cap. The handle method then installs the received
 * JSON on the client and clears RarityManager's cache.
 */
package com.torrovex.network;

import com.torrovex.ItemRarityMod;
import com.torrovex.config.RarityConfig;
import com.torrovex.rarity.RarityManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ConfigReloadPacket implements CustomPacketPayload {
    public static final Type<ConfigReloadPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath(ItemRarityMod.MOD_ID, "config_reload"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigReloadPacket> STREAM_CODEC = NetworkCodecUtil.codec(
            ConfigReloadPacket::decode, ConfigReloadPacket::encode);

    /**
     * Cap in characters, used for both writing and reading; 262144 is 256 times 1024. writeUtf and
     * readUtf reject a longer string with an exception rather than truncating it.
     */
    private static final int MAX_CONFIG_JSON_LENGTH = 262144;

    private final String configJson;

    public ConfigReloadPacket() {
        this(RarityConfig.serializeConfigsToJson());
    }

    public ConfigReloadPacket(String configJson) {
        this.configJson = configJson;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, ConfigReloadPacket packet) {
        buffer.writeUtf(packet.configJson, MAX_CONFIG_JSON_LENGTH);
    }

    private static ConfigReloadPacket decode(RegistryFriendlyByteBuf buffer) {
        return new ConfigReloadPacket(buffer.readUtf(MAX_CONFIG_JSON_LENGTH));
    }

    /**
     * On a dedicated server distribution the packet is received but nothing happens.
     */
    public static void handle(ConfigReloadPacket packet, IPayloadContext context) {
        // Client-side: apply the config data sent by the server
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            ItemRarityMod.LOGGER.info("Received server config data");
            RarityConfig.loadConfigsFromJson(packet.configJson);
            // The cache is cleared only after the new configs are loaded, so values cached under
            // the old config are not kept.
            RarityManager.clearCache();
            ItemRarityMod.LOGGER.info("Client now using server's config");
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
