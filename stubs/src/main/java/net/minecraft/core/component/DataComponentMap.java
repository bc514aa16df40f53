// Stand-in for Minecraft's DataComponentMap (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> components;

    public DataComponentMap(Map<DataComponentType<?>, Object> components) {
        this.components = Map.copyOf(components);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public Map<DataComponentType<?>, Object> copyToMap() {
        return new HashMap<>(components);
    }
}
