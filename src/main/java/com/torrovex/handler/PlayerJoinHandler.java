/*
 * On each player login, sends the joining player a fresh ConfigReloadPacket so their client
 * receives the rarity config.
 */
package com.torrovex.handler;

import com.torrovex.ItemRarityMod;
import com.torrovex.network.ConfigReloadPacket;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Handles player join events to send config to clients.
 */
public class PlayerJoinHandler {
    
    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // PacketDistributor.sendToPlayer needs a ServerPlayer, so any other entity type is skipped
        // and nothing is sent.
        if (event.getEntity() instanceof ServerPlayer player) {
            ItemRarityMod.LOGGER.info("Sending rarity config to player: {}", player.getName().getString());
            
            // Send config to the joining player
            PacketDistributor.sendToPlayer(player, new ConfigReloadPacket());
        }
    }
}
