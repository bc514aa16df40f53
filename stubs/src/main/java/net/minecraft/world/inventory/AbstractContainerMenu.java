// Stand-in for Minecraft's AbstractContainerMenu (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }
}
