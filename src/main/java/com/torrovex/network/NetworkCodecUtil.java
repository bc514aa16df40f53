/*
 * Adapts a pair of method references into a StreamCodec over RegistryFriendlyByteBuf. Payload
 * classes can then pass private static decode and encode methods instead of subclassing
 * StreamCodec themselves.
 */
package com.torrovex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

final class NetworkCodecUtil {
    private NetworkCodecUtil() {
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> codec(Decoder<T> decoder, Encoder<T> encoder) {
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, T value) {
                encoder.encode(buffer, value);
            }
        };
    }

    /**
     * Decoder and Encoder mirror StreamCodec's two methods, so method references such as
     * ConfigReloadPacket::decode fit them directly.
     */
    @FunctionalInterface
    interface Decoder<T> {
        T decode(RegistryFriendlyByteBuf buffer);
    }

    @FunctionalInterface
    interface Encoder<T> {
        void encode(RegistryFriendlyByteBuf buffer, T value);
    }
}
