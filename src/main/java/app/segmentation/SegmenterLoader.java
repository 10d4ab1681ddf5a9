package app.segmentation;

import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztr;
import com.google.mlkit.common.sdkinternal.e_2;
import com.google.mlkit.common.sdkinternal.i_2;
import options.SegmenterOptions;

/** Loads segmenter implementation based on segmenter options. */
public final class SegmenterLoader extends e_2 {

  /**
   * Context handed to every SelfieSegmenterImpl this loader creates.
   */
  private final i_2 mlKitContext;

  /** Accepts context as the {@link i_2} at construction. */
  public SegmenterLoader(i_2 mlKitContext) {
    this.mlKitContext = mlKitContext;
  }

  /**
   * Creates the selfie segmenter implementation for the given options.
   *
   * @param options options used to create this segmenter
   * @return the instance of {@link SelfieSegmenterImpl}
   */
  @Override
  protected final Object create(Object options) {
    // The cast requires the options object to be a SegmenterOptions; any other type throws
    // ClassCastException. Each implementation gets the logger obtained for the segmentation-selfie
    // name.
    return new SelfieSegmenterImpl(mlKitContext, (SegmenterOptions) options, zztr.zzb("segmentation-selfie"));
  }
}
