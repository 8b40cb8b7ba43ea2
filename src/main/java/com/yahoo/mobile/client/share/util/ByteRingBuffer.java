package com.yahoo.mobile.client.share.util;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * A fixed-size byte FIFO: put adds at the tail, get and discard remove from the head.
 */
public class ByteRingBuffer {
    private final byte[] mBytes;
    /** Index of the oldest byte. */
    private int mHead;
    private int mCount;

    public ByteRingBuffer(int capacity) {
        mBytes = new byte[capacity];
    }

    /** An independent copy holding the same bytes. */
    public ByteRingBuffer(ByteRingBuffer other) {
        mBytes = other.mBytes.clone();
        mHead = other.mHead;
        mCount = other.mCount;
    }

    public int capacity() {
        return mBytes.length;
    }

    /** Free bytes. */
    public int space() {
        return mBytes.length - mCount;
    }

    /** Bytes held. */
    public int count() {
        return mCount;
    }

    /** Drops the n oldest bytes, or all when fewer are held. */
    public ByteRingBuffer discard(int n) {
        n = Math.min(n, mCount);
        mHead = (mHead + n) % mBytes.length;
        mCount -= n;
        return this;
    }

    /** Drops bytes up to and including the first b, or all when none is b. */
    public ByteRingBuffer discardUntil(byte b) {
        while (mCount > 0 && get() != b) {
        }
        return this;
    }

    public ByteRingBuffer put(byte[] bytes) {
        if (bytes.length > space()) throw new BufferOverflowException();
        for (byte b : bytes) {
            put(b);
        }
        return this;
    }

    public ByteRingBuffer put(byte b) {
        if (mCount == mBytes.length) throw new BufferOverflowException();
        mBytes[(mHead + mCount) % mBytes.length] = b;
        mCount++;
        return this;
    }

    /** Removes dst.length bytes into dst. */
    public void get(byte[] dst) {
        if (dst.length > mCount) throw new BufferUnderflowException();
        for (int i = 0; i < dst.length; i++) {
            dst[i] = get();
        }
    }

    public byte get() {
        if (mCount == 0) throw new BufferUnderflowException();
        byte b = mBytes[mHead];
        mHead = (mHead + 1) % mBytes.length;
        mCount--;
        return b;
    }
}
