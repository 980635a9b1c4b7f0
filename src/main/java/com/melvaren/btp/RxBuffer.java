package com.melvaren.btp;

/**
 * Byte FIFO (ring buffer) between the Bluetooth reader thread, which puts what the printer sends,
 * and the readers of replies, which take it. When full, the oldest byte is dropped.
 */
class RxBuffer {

    private final byte[] buffer;
    private int head = 0;
    private int count = 0;

    RxBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    synchronized void put(byte b) {
        if (count == buffer.length) {
            head = (head + 1) % buffer.length;
            count--;
        }
        buffer[(head + count) % buffer.length] = b;
        count++;
    }

    /** Takes the oldest byte; 0 when empty. */
    synchronized byte get() {
        if (count == 0) {
            return 0;
        }
        byte b = buffer[head];
        head = (head + 1) % buffer.length;
        count--;
        return b;
    }

    synchronized boolean isEmpty() {
        return count == 0;
    }

    synchronized void clear() {
        head = 0;
        count = 0;
    }
}
