// Stand-in for Minecraft's Equippable (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot) {
}
