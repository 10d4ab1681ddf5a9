/*
 * Stand-in for ML Kit's Segmentation.getClient, which no registry serves, under the package the
 * code imports: builds a Segmenter (see it) for the given options.
 */
package segmentation;

import options.SegmenterOptions;

public final class SegmenterFactory {
    private SegmenterFactory() {
    }

    public static Segmenter create(SegmenterOptions options) {
        return new Segmenter(options);
    }
}
