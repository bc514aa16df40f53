// Stand-in for Minecraft's Inventory (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

import java.util.Arrays;

/**
 * 36 main slots with the hotbar at 0-8, then feet, legs, chest and head armour at 36-39 and the
 * offhand at 40. Changing what an equipment slot holds posts LivingEquipmentChangeEvent.
 */
public class Inventory implements Container {
    private static final EquipmentSlot[] EQUIPMENT = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    private final Player player;
    private final ItemStack[] items = new ItemStack[36 + EQUIPMENT.length];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /**
     * Posts the change event at once, unlike Minecraft, which posts it on the entity's next tick.
     */
    public void setItem(int slot, ItemStack stack) {
        ItemStack old = items[slot];
        items[slot] = stack;
        EquipmentSlot equipmentSlot = slot == selected ? EquipmentSlot.MAINHAND : slot >= 36 ? EQUIPMENT[slot - 36] : null;
        if (equipmentSlot != null) {
            postChange(equipmentSlot, old, stack);
        }
    }

    public void setSelectedSlot(int slot) {
        ItemStack old = items[selected];
        selected = slot;
        postChange(EquipmentSlot.MAINHAND, old, items[slot]);
    }

    /** The inventory index of an equipment slot. */
    public int indexOf(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? selected : 36 + Arrays.asList(EQUIPMENT).indexOf(slot);
    }

    private void postChange(EquipmentSlot slot, ItemStack from, ItemStack to) {
        if (!ItemStack.matches(from, to)) {
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(player, slot, from, to));
        }
    }
}
