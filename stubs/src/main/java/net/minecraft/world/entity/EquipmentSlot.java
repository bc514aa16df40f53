// Stand-in for Minecraft's EquipmentSlot (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND("mainhand", false),
    OFFHAND("offhand", false),
    FEET("feet", true),
    LEGS("legs", true),
    CHEST("chest", true),
    HEAD("head", true);

    private final String name;
    private final boolean armor;

    EquipmentSlot(String name, boolean armor) {
        this.name = name;
        this.armor = armor;
    }

    public String getName() {
        return name;
    }

    /** True for the four humanoid armour slots. */
    public boolean isArmor() {
        return armor;
    }
}
