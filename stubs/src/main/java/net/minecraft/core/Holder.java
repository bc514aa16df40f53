// Stand-in for Minecraft's Holder (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
