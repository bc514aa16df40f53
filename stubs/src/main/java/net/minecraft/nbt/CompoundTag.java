// Stand-in for Minecraft's CompoundTag (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values: strings, ints, booleans and nested tags. */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String value ? value : fallback;
    }

    /**
     * Unlike Minecraft, where a putBoolean value reads back as 0 or 1, here it gives the fallback.
     */
    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Integer value ? value : fallback;
    }

    public ListTag getListOrEmpty(String key) {
        return values.get(key) instanceof ListTag value ? value : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        // Gives Java's map form, unlike Minecraft's stringified NBT.
        return values.toString();
    }
}
