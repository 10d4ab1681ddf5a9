package com.ixlevia.telmelix.utils.packs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a pack's protected file, decoding its bytes with the pack's key as they are read.
 */
public class PackInputStream extends FilterInputStream {
    private final PackKey key;

    public PackInputStream(InputStream in, PackKey key) {
        super(in);
        this.key = key;
        key.reset();
    }

    /**
     * Decodes, in place, a file of the pack read whole, with the key the native library gives for
     * the pack.
     */
    public static void decode(byte[] data, int packId) {
        new PackKey(packId).update(data, 0, data.length);
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        if (count > 0) {
            key.update(buffer, offset, count);
        }
        return count;
    }

    /**
     * Skipped bytes still go through the keystream, so the bytes after them decode right.
     */
    @Override
    public long skip(long n) throws IOException {
        byte[] buffer = new byte[(int) Math.min(n, 8192)];
        long skipped = 0;
        while (skipped < n) {
            int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
            if (count == -1) {
                break;
            }
            skipped += count;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
