// Stand-in for Minecraft's Permission (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.server.permissions;

public record Permission(String name, int level) {
}
