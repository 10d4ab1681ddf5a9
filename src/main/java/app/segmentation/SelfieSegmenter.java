/*
 * Public selfie segmenter. `create` rejects null options and builds the detector around a
 * `SelfieSegmenterImpl` obtained from the `SegmenterLoader` registered in the `i_2` context.
 * `segment` delegates to `BaseDetector.detect` and returns its `Task`.
 */
package app.segmentation;

import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzoa;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztr;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.sdkinternal.d_2;
import com.google.mlkit.common.sdkinternal.i_2;
import image.InputImage;
import vision.BaseDetector;
import segmenter.SegmentationResult;
import segmenter.Segmenter;
import options.SegmenterOptions;

/**
 * Segmenter with selfie segmentation implementation.
 */
public class SelfieSegmenter extends BaseDetector<SegmentationResult> implements Segmenter {

  private SelfieSegmenter(i_2 mlKitContext, SegmenterOptions options) {
    super(
        (SelfieSegmenterImpl) mlKitContext.a(SegmenterLoader.class).get(options),
        mlKitContext.a(d_2.class).a(options.getDetectorOptions()));
    // Each constructed instance reports one `ON_DEVICE_SEGMENTATION_CREATE` event through a
    // `MetricsProvider` for its options.
    zztr.zzb("segmentation-selfie")
        .zzf(
            new MetricsProvider(options),
            zzoa.ON_DEVICE_SEGMENTATION_CREATE);
  }

  /** Creates a new segmenter instance. */
  public static SelfieSegmenter create(SegmenterOptions options) {
    if (options == null) {
      throw new NullPointerException("SegmenterOptions can not be null.");
    }
    // The context comes from `i_2.c()`; null options are rejected before anything reaches the
    // loader.
    return new SelfieSegmenter(i_2.c(), options);
  }

  /**
   * Segments the given image. Users shall check status of Task for error handling.
   */
  @Override
  public Task<SegmentationResult> segment(InputImage image) {
    return super.detect(image);
  }
}
