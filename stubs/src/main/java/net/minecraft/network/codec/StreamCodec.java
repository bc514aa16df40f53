// Stand-in for Minecraft's StreamCodec (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}
