/*
 * Packs values most-significant-bit first into a 32-bit cache, where bitCount counts the pending
 * top bits. writeBits and writeBit fill the cache and emit it through writeInt as four big-endian
 * bytes once all 32 bits are used. flush must come last so the leftover bits reach the buffer.
 */
package app.session;

import java.nio.ByteBuffer;

public final class BitWriter {
    public final ByteBuffer buffer;
    public int bitCount;
    public int cache;
    public final int startPosition;

    public BitWriter(ByteBuffer buffer) {
        this.buffer = buffer;
        this.startPosition = buffer.position();
    }

    public BitWriter(ByteBuffer buffer, int bitCount, int cache, int startPosition) {
        this.buffer = buffer;
        this.bitCount = bitCount;
        this.cache = cache;
        this.startPosition = startPosition;
    }

    // Writes the pending bits, padded to whole bytes
    public final void flush() {
        // Writes (bitCount + 7) >> 3 bytes from the top of the cache, e.g. 11 pending bits give 2
        // bytes with the low 5 bits zero-padded; bitCount is not reset afterwards.
        for (int i = 0; i < ((this.bitCount + 7) >> 3); i++) {
            buffer.put((byte) (cache >>> 24));
            cache <<= 8;
        }
    }

    public final void writeInt(int value) {
        buffer.put((byte) (value >>> 24));
        buffer.put((byte) (value >> 16));
        buffer.put((byte) (value >> 8));
        buffer.put((byte) (value));
    }

    public final void writeBits(int value, int count) {
        if (count > 32) {
            throw new IllegalArgumentException("Max 32 bit to write");
        }
        if (count == 0)
            return;

        // Keeps only the low count bits, e.g. count 3 gives the mask -1 >>> 29 = 0b111.
        value = value & (-1 >>> (32 - count));

        if (32 - this.bitCount >= count) {
            cache = cache | (value << (32 - this.bitCount - count));
            this.bitCount += count;

            if (this.bitCount == 32) {
                writeInt(cache);
                this.bitCount = 0;
                cache = 0;
            }
        } else {
            // The value spans the cache boundary: flush the high part, keep the rest
            int rem = count - (32 - this.bitCount);

            cache = cache | (value >>> rem);
            writeInt(cache);

            cache = value << (32 - rem);
            this.bitCount = rem;
        }
    }

    public final void writeBit(int bit) {
        cache = cache | bit << (31 - this.bitCount);
        this.bitCount++;
        if (this.bitCount == 32) {
            writeInt(cache);
            this.bitCount = 0;
            this.cache = 0;
        }
    }
}
