/*
 * Stand-in for ML Kit's SegmentationMask, which no registry serves, under the package the code
 * imports: one float confidence per pixel (native byte order), row by row.
 */
package segmentation;

import java.nio.ByteBuffer;

public final class SegmentationResult {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    SegmentationResult(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
