// Stand-in for Minecraft's Permissions (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands/gamemaster", 2);

    private Permissions() {
    }
}
