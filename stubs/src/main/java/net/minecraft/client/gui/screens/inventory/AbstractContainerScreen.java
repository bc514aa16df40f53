// Stand-in for Minecraft's AbstractContainerScreen (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private final T menu;

    protected AbstractContainerScreen(T menu) {
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }
}
