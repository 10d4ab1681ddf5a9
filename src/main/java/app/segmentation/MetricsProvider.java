/*
 * Supplies, when `zza` is called, a `zzob` event of type `zzny.TYPE_THICK` carrying a `zzqo` that
 * holds model options converted from the stored `SegmenterOptions`. The result is returned through
 * `zztj.zzg` with 1. `SelfieSegmenter` hands it to `zztr` together with
 * `ON_DEVICE_SEGMENTATION_CREATE`.
 */
package app.segmentation;

import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzny;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzob;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqo;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzsv;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztf;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztj;
import options.SegmenterOptions;

public final class MetricsProvider implements zztf {
    public final SegmenterOptions options;

    public MetricsProvider(final SegmenterOptions options) {
        this.options = options;
    }

    @Override
    public final zzsv zza() {
        final zzob metricsEvent = new zzob();
        metricsEvent.zze(zzny.TYPE_THICK);
        final zzqo baseOptions = new zzqo();
        baseOptions.zzc(OptionsConverter.createModelOptions(this.options));
        metricsEvent.zzg(baseOptions.zzf());
        return zztj.zzg(metricsEvent, 1);
    }
}
