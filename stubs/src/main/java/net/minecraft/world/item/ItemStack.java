// Stand-in for Minecraft's ItemStack (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerDestroyItemEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        this.components = item == null ? new HashMap<>() : item.components().copyToMap();
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public void remove(DataComponentType<?> type) {
        components.remove(type);
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return getOrDefault(DataComponents.DAMAGE, 0);
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    /** Wears the stack; at its last point it breaks, and a player's break posts PlayerDestroyItemEvent. */
    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        if (!isDamageableItem()) {
            return;
        }
        // The amount is added as given, with no Unbreaking reduction and no creative-mode
        // exemption, both of which Minecraft applies.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            ItemStack original = copy();
            count--;
            if (entity instanceof Player player) {
                NeoForge.EVENT_BUS.post(new PlayerDestroyItemEvent(player, original, hand));
            }
        }
    }

    public float getDestroySpeed(BlockState state) {
        return isEmpty() ? 1.0f : item.getDestroySpeed(this, state);
    }

    public Component getHoverName() {
        // No CUSTOM_NAME component is checked first, unlike Minecraft, where a renamed stack shows
        // its custom name.
        return getItem().getName();
    }

    /** The tooltip: the name as its first line, then whatever ItemTooltipEvent listeners add. */
    public List<Component> getTooltipLines(Player player) {
        // Minecraft also adds lines from components such as enchantments and attribute modifiers,
        // but here only the name comes before the listeners' lines.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        if (first == second || (first.isEmpty() && second.isEmpty())) {
            return true;
        }
        return first.getCount() == second.getCount() && first.getItem() == second.getItem()
                && first.components.equals(second.components);
    }
}
