// Stand-in for Minecraft's EquipmentSlotGroup (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    MAINHAND;

    public boolean test(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND;
    }
}
