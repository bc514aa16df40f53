// Stand-in for Minecraft's LivingEntity (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.HashMap;
import java.util.Map;

public abstract class LivingEntity {
    private final Level level;
    private final String name;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private boolean shiftKeyDown;

    protected LivingEntity(Level level, String name) {
        this.level = level;
        this.name = name;
        // Each entity here gets every attribute in Attributes.ALL, whereas in Minecraft the entity
        // type supplies the set and getAttribute returns null for one it lacks.
        for (Holder<Attribute> attribute : Attributes.ALL) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
    }

    public Level level() {
        return level;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
}
