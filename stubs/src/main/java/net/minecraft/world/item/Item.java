// Stand-in for Minecraft's Item (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.state.BlockState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Item {
    private final DataComponentMap components;
    private final String toolKind;
    private final float toolSpeed;

    public Item(Properties properties) {
        this.components = new DataComponentMap(properties.components);
        this.toolKind = properties.toolKind;
        this.toolSpeed = properties.toolSpeed;
    }

    /** The components every new stack of this item starts with. */
    public DataComponentMap components() {
        return components;
    }

    /** The tool's speed on blocks of its own kind; 1.0 (bare-hand speed) on any other block. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // Speed comes from matching a tool-kind string to the block's mineableWith, whereas
        // Minecraft reads the Tool component against block tags.
        return toolKind != null && toolKind.equals(state.getBlock().getMineableWith()) ? toolSpeed : 1.0f;
    }

    /** "diamond_sword" is named "Diamond Sword". */
    public Component getName() {
        // Minecraft gives a translatable name, not this title-cased registry path.
        StringBuilder name = new StringBuilder();
        for (String word : BuiltInRegistries.ITEM.getKey(this).getPath().split("_")) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        private String toolKind;
        private float toolSpeed = 1.0f;

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties durability(int maxDamage) {
            // Minecraft's durability also sets the maximum stack size to 1, but here stack size
            // stays unset.
            return component(DataComponents.MAX_DAMAGE, maxDamage).component(DataComponents.DAMAGE, 0);
        }

        public Properties tool(String kind, float speed) {
            this.toolKind = kind;
            this.toolSpeed = speed;
            return this;
        }

        public Properties equippable(EquipmentSlot slot) {
            return component(DataComponents.EQUIPPABLE, new Equippable(slot));
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }
    }
}
