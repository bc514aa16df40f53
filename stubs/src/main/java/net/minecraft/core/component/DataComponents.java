// Stand-in for Minecraft's DataComponents (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("max_damage");
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("attribute_modifiers");
    public static final DataComponentType<Equippable> EQUIPPABLE = new DataComponentType<>("equippable");
    /**
     * Boolean here; the game's glider component holds Unit.
     */
    public static final DataComponentType<Boolean> GLIDER = new DataComponentType<>("glider");

    private DataComponents() {
    }
}
