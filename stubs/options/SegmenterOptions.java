/*
 * Stand-in for ML Kit's selfie segmenter options, which no registry serves, under the package the
 * code imports: the detector mode (1 single image, 2 stream).
 */
package options;

public final class SegmenterOptions {
    public static final int SINGLE_IMAGE_MODE = 1;
    public static final int STREAM_MODE = 2;

    private final int mode;

    private SegmenterOptions(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public static final class Builder {
        private int mode = SINGLE_IMAGE_MODE;

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public SegmenterOptions build() {
            return new SegmenterOptions(mode);
        }
    }
}
