// Stand-in for Minecraft's Registry (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

import java.util.IdentityHashMap;
import java.util.Map;

public class Registry<T> {
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public T register(Identifier id, T value) {
        byValue.put(value, id);
        return value;
    }

    /**
     * An unregistered value gives null here; the game's item registry gives its default key.
     */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }
}
