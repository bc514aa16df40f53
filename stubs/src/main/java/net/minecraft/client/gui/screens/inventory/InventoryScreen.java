// Stand-in for Minecraft's InventoryScreen (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(new InventoryMenu(player.getInventory()));
    }
}
