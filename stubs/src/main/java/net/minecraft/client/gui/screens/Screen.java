// Stand-in for Minecraft's Screen (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.client.gui.screens;

public class Screen {
}
