package _sg.buffer;

import _sg.hook.HookController;

import java.nio.ByteBuffer;

/** Writes the hooks' current rate into a shared buffer, one float per 4-byte slot. */
public final class BufferWriter {
    private static final BufferWriter INSTANCE = new BufferWriter();

    public static BufferWriter getInstance() {
        return INSTANCE;
    }

    /** Fills the slots offset .. offset + length - 1. */
    public void write(ByteBuffer target, int offset, int length) {
        float rate = HookController.getInstance().currentRate();
        for (int i = offset; i < offset + length; i++) {
            target.putFloat(i * 4, rate);
        }
    }
}
