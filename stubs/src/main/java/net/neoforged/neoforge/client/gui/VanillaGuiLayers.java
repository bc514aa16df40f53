// Stand-in for NeoForge's VanillaGuiLayers (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier SELECTED_ITEM_NAME = Identifier.withDefaultNamespace("selected_item_name");

    private VanillaGuiLayers() {
    }
}
