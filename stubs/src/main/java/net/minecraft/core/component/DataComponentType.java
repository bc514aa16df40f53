// Stand-in for Minecraft's DataComponentType (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
