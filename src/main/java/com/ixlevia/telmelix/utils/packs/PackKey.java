package com.ixlevia.telmelix.utils.packs;

import com.ixlevia.telmelix.algorithm.NDKBridge;

/**
 * The cipher of a pack's protected files: a keystream (RC4) from the pack's key that update
 * applies in place, the same way to encode and to decode. The key comes from the native library
 * (NDKBridge); reset starts the keystream again for the next file.
 */
public class PackKey {
    private final byte[] key;
    private final int[] state = new int[256];
    private int i;
    private int j;

    public PackKey(byte[] key) {
        this.key = key;
        reset();
    }

    /**
     * The key the native library gives for the pack.
     */
    public PackKey(int packId) {
        this(new NDKBridge().getKey(packId).getBytes());
    }

    public void reset() {
        for (int n = 0; n < 256; n++) {
            state[n] = n;
        }
        int k = 0;
        for (int n = 0; n < 256; n++) {
            k = (k + state[n] + key[n % key.length]) & 0xff;
            swap(n, k);
        }
        i = 0;
        j = 0;
    }

    /**
     * Encodes or decodes length bytes of buffer from offset, in place.
     */
    public void update(byte[] buffer, int offset, int length) {
        for (int n = offset; n < offset + length; n++) {
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            swap(i, j);
            buffer[n] ^= (byte) state[(state[i] + state[j]) & 0xff];
        }
    }

    private void swap(int a, int b) {
        int t = state[a];
        state[a] = state[b];
        state[b] = t;
    }
}
