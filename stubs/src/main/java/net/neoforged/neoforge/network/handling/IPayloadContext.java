// Stand-in for NeoForge's IPayloadContext (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
