// Stand-in for Minecraft's RegistryFriendlyByteBuf (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer. Strings are written as a VarInt byte length and UTF-8 bytes; both
 * directions enforce the character limit given by the caller.
 */
public class RegistryFriendlyByteBuf {
    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    /**
     * Minecraft's RegistryFriendlyByteBuf wraps a Netty buffer and takes registry access, but this
     * stub starts from its own 64-byte array and grows it as needed.
     */
    public RegistryFriendlyByteBuf() {
        this(new byte[64], 0);
    }

    private RegistryFriendlyByteBuf(byte[] data, int writerIndex) {
        this.data = data;
        this.writerIndex = writerIndex;
    }

    /** A buffer for reading what this one holds. */
    public RegistryFriendlyByteBuf copy() {
        // Here the copy holds every byte written since index 0 and starts reading at 0, unlike
        // Netty's ByteBuf.copy, which copies only the bytes still unread from the current reader
        // index.
        return new RegistryFriendlyByteBuf(Arrays.copyOf(data, writerIndex), writerIndex);
    }

    public RegistryFriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(bytes.length);
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0 || readerIndex + length > writerIndex) {
            throw new IllegalStateException("Not enough bytes in buffer for a string of " + length + " bytes");
        }
        String value = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            if (readerIndex >= writerIndex) {
                throw new IllegalStateException("VarInt runs past the end of the buffer");
            }
            byte b = data[readerIndex++];
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    private void writeByte(int value) {
        ensureWritable(1);
        data[writerIndex++] = (byte) value;
    }

    private void ensureWritable(int bytes) {
        if (writerIndex + bytes > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + bytes));
        }
    }
}
