// Stand-in for Minecraft's Options (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
