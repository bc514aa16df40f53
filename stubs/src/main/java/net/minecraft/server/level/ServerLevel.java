// Stand-in for Minecraft's ServerLevel (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    @Override
    public boolean isClientSide() {
        return false;
    }
}
