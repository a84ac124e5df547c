package _sg.buffer;

import java.nio.ByteBuffer;

/** The size of a shared buffer in bytes. */
public final class BufferInfo {
    private final int size;

    private BufferInfo(int size) {
        this.size = size;
    }

    public static BufferInfo of(ByteBuffer buffer) {
        return new BufferInfo(buffer.capacity());
    }

    public int size() {
        return size;
    }
}
