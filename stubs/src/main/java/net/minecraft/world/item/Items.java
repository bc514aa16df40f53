// Stand-in for Minecraft's Items (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import java.util.List;

/** The vanilla items the mod names and the tests use, under their vanilla ids. */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item CARROT = register("carrot", new Item(new Item.Properties()));
    public static final Item POTATO = register("potato", new Item(new Item.Properties()));
    public static final Item BEETROOT = register("beetroot", new Item(new Item.Properties()));
    public static final Item DIAMOND_SWORD = register("diamond_sword",
            new Item(new Item.Properties().durability(1561).attributes(attackDamage(6.0))));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe",
            new Item(new Item.Properties().durability(1561).tool("pickaxe", 8.0f).attributes(attackDamage(4.0))));
    public static final Item DIAMOND_AXE = register("diamond_axe",
            new AxeItem(new Item.Properties().durability(1561).tool("axe", 8.0f).attributes(attackDamage(8.0))));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel",
            new ShovelItem(new Item.Properties().durability(1561).tool("shovel", 8.0f).attributes(attackDamage(4.5))));
    public static final Item DIAMOND_HOE = register("diamond_hoe",
            new HoeItem(new Item.Properties().durability(1561).tool("hoe", 8.0f)));
    /**
     * No armor or toughness modifiers are set, unlike Minecraft's diamond chestplate.
     */
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate",
            new Item(new Item.Properties().durability(528).equippable(EquipmentSlot.CHEST)));

    private Items() {
    }

    private static Item register(String path, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), item);
    }

    private static ItemAttributeModifiers attackDamage(double amount) {
        // Only attack damage is given, while Minecraft's tools also carry an attack-speed
        // modifier.
        return new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE,
                new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"), amount,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)));
    }
}
