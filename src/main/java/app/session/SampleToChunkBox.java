/*
 * Serializes an ISO base media "stsc" sample-to-chunk box: the full-box version and flags word,
 * the entry count, then three 32-bit fields for each ChunkEntry.
 */
package app.session;

import java.nio.ByteBuffer;

public final class SampleToChunkBox extends FullBox {

    public ChunkEntry[] entries;

    public SampleToChunkBox() {
        super(new BoxHeader("stsc"));
    }

    public SampleToChunkBox(ChunkEntry[] entries) {
        super(new BoxHeader("stsc"));
        this.entries = entries;
    }

    @Override
    public final void writeContent(ByteBuffer byteBuffer) {
        // The 24-bit mask leaves the top byte, the full-box version, at zero.
        byteBuffer.putInt(this.flags & 0xffffff);
        // entries must be set first; the no-argument constructor leaves it null.
        byteBuffer.putInt(this.entries.length);
        ChunkEntry[] entries = this.entries;
        for (ChunkEntry chunkEntry : entries) {
            // firstChunk is narrowed to four bytes; each entry adds 12 bytes, so two entries give
            // 4 + 4 + 24 = 32 content bytes.
            byteBuffer.putInt((int) chunkEntry.firstChunk);
            byteBuffer.putInt(chunkEntry.samplesPerChunk);
            byteBuffer.putInt(chunkEntry.sampleDescriptionIndex);
        }
    }

    public static final class ChunkEntry {
        public final long firstChunk;
        public final int samplesPerChunk;
        public final int sampleDescriptionIndex;

        public ChunkEntry(long firstChunk, int samplesPerChunk,
                          int sampleDescriptionIndex) {
            this.firstChunk = firstChunk;
            this.samplesPerChunk = samplesPerChunk;
            this.sampleDescriptionIndex = sampleDescriptionIndex;
        }

    }

}
