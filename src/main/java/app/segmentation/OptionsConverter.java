package app.segmentation;

import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqr;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqs;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqu;
import options.SegmenterOptions;

/**
 * Converts API-level options to internal model options used by {@link
 * com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqu}.
 */
final class OptionsConverter {

  /**
   * Converts segmenter options to internal model options in Vision library.
   *
   * @param options the {@link SegmenterOptions} being converted
   */
  static zzqu createModelOptions(SegmenterOptions options) {
    zzqr modelOptions = new zzqr();
    // Only mode 1 maps to STREAM. Every other mode value falls back to SINGLE_IMAGE, including 2,
    // which SelfieSegmenterImpl uses for per-frame sequencing.
    if (options.getMode() == 1) {
      modelOptions.zza(zzqs.STREAM);
    } else {
      modelOptions.zza(zzqs.SINGLE_IMAGE);
    }
    modelOptions.zzc(options.getCombineRatio());
    modelOptions.zzb(options.isOptimalOutputMaskSize());
    return modelOptions.zze();
  }
}
