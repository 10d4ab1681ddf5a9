/*
 * Writes the payload of an ISO base media "stsz" box, listing the size of every sample
 * individually.
 */
package app.session;

import java.nio.ByteBuffer;

public final class SampleSizeBox extends Box {
    public int[] sampleSizes;

    public SampleSizeBox() {
        super(new BoxHeader("stsz"));
    }

    public SampleSizeBox(int[] sampleSizes) {
        this();
        this.sampleSizes = sampleSizes;
    }

    @Override
    public final void write(ByteBuffer buffer) {
        // The mask keeps the low 24 flag bits, so the version byte is written as 0. The zero that
        // follows is the common sample size, which means a per-sample size table follows.
        buffer.putInt(this.flags & 16777215);
        buffer.putInt(0);
        buffer.putInt(this.sampleSizes.length);
        for (int size : this.sampleSizes) {
            buffer.putInt(size);
        }
    }
}
