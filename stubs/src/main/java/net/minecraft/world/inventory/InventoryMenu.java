// Stand-in for Minecraft's InventoryMenu (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The player's own inventory screen: main rows, hotbar and armour at their vanilla positions. */
public class InventoryMenu extends AbstractContainerMenu {
    /**
     * Lacks Minecraft's five crafting slots that come first.
     */
    public InventoryMenu(Inventory inventory) {
        for (int armor = 0; armor < 4; armor++) {
            addSlot(new Slot(inventory, 39 - armor, 8, 8 + armor * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
        addSlot(new Slot(inventory, 40, 77, 62));
    }
}
