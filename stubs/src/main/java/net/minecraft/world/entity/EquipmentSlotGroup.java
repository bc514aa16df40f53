// Stand-in for Minecraft's EquipmentSlotGroup (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY,
    MAINHAND;

    public boolean test(EquipmentSlot slot) {
        return switch (this) {
            case ANY -> true;
            case MAINHAND -> slot == EquipmentSlot.MAINHAND;
        };
    }
}
