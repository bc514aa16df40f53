// Stand-in for Minecraft's Player (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();

    public Player(Level level, String name) {
        super(level, name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(inventory.indexOf(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(inventory.indexOf(slot), stack);
    }

    /** The held tool's speed on the block, after PlayerEvent.BreakSpeed has had its say. */
    public float getDestroySpeed(BlockState state) {
        float speed = getMainHandItem().getDestroySpeed(state);
        return NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed)).getNewSpeed();
    }
}
