/*
 * Runs selfie segmentation through a MediaPipe graph and records metrics for each step. `b` opens
 * the graph once with the combine-ratio and mask-size side packets. `runSegmentation`, also
 * reached through `i`, turns each `InputImage` into a packet, adds a sequence id and processes it.
 * `d` closes the graph and rearms the first-frame flag. `b` must run before `runSegmentation`,
 * which throws through `checkNotNull` when the graph is null. Load, close and every inference are
 * logged through `metricsLogger`, and inference results also through `eventLogger`.
 */
package app.segmentation;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.SystemClock;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzav;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzdn;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zznf;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzng;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zznm;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzny;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zznz;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzoa;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzob;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqo;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqu;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztf;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztg;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzti;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztj;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.sdkinternal.f_2;
import com.google.mlkit.common.sdkinternal.h_2;
import com.google.mlkit.common.sdkinternal.i_2;
import com.google.mlkit.vision.mediapipe.utils.ImageConvertNativeUtils;
import image.InputImage;
import vision.ImageFormatHelper;
import vision.ImageUtils;
import pipeline.GraphConfigFactory;
import pipeline.MediaPipeGraph;
import pipeline.Packet;
import pipeline.PacketCreator;
import output.MaskResult;
import output.ResultListener;
import segmenter.SegmentationResult;
import options.SegmenterOptions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/** Segmenter with selfie segmentation implementation. */
public final class SelfieSegmenterImpl extends f_2 {

  private static final ImageFormatHelper formatHelper = ImageFormatHelper.getInstance();

  final i_2 mlKitContext;
  private final SegmenterOptions options;
  private final zzqu modelOptions;
  private final zztg metricsLogger;

  private final zzti eventLogger;

  MediaPipeGraph graph;

  // whether this is the first frame to process.
  boolean firstFrame = true;

  // SequentialId to check the frame order.
  int frameSequence = 0;

  /**
   * Accepts context as the {@link i_2} at construction.
   *
   * @param mlKitContext context used to initialize the graph.
   */
  public SelfieSegmenterImpl(
      i_2 mlKitContext, SegmenterOptions options, zztg metricsLogger) {
    this.mlKitContext = mlKitContext;
    this.options = options;
    // Converted once here and reused by every log event and by `reportResult`.
    this.modelOptions = OptionsConverter.createModelOptions(options);
    this.metricsLogger = metricsLogger;
    this.eventLogger = zzti.zza(mlKitContext.b());
  }

  private final void logEvent(final zzoa event) {
    final zzob metricsEvent = new zzob();
    metricsEvent.zze(zzny.TYPE_THICK);
    final zzqo baseOptions = new zzqo();
    baseOptions.zzc(modelOptions);
    metricsEvent.zzg(baseOptions.zzf());
    metricsLogger.zzd(zztj.zzf(metricsEvent), event);
  }

  /**
   * Initializes the MediaPipe graph.
   */
  @Override
  public final synchronized void b() throws MlKitException {
    // Calling this again while a graph exists does nothing, not even logging.
    if (this.graph != null) {
      return;
    }
    // Each graph opening advances the sequence. Outside mode 2 this is the only place it changes,
    // so all frames of one graph session share that id.
    this.frameSequence++;
    logEvent(zzoa.ON_DEVICE_SEGMENTATION_LOAD);

    Map<String, Packet> sidePackets = new HashMap<>();
    // Side packets are created with timestamp 0, because they are fixed for the graph's lifetime.
    sidePackets.put(
        "combine_with_previous_ratio",
        PacketCreator.createFloatPacket(options.getCombineRatio(), /*microSec=*/0));
    sidePackets.put(
        "use_optimal_output_mask_size",
        PacketCreator.createBoolPacket(options.isOptimalOutputMaskSize(), /*microSec=*/0));

    final String selfieGraph = "segmentation_graph.binarypb";
    this.graph =
        Preconditions.checkNotNull(
            new MediaPipeGraph(
                GraphConfigFactory.createConfig(
                    mlKitContext,
                    selfieGraph,
                    zzav.zzh("input_frames"),
                    zzav.zzh("output_frames"),
                    /*outputSize=*/ null,
                    sidePackets)));
    graph.start();
  }

  /** Closes the MediaPipe graph and related resources */
  @Override
  public final synchronized void d() {
    if (graph != null) {
      graph.close();
      graph = null;
      // The close event is logged only when a graph was open, but `firstFrame` is reset either
      // way.
      logEvent(zzoa.ON_DEVICE_SEGMENTATION_CLOSE);
    }
    firstFrame = true;
  }

  /** Runs image segmentation with the input frame. */
  @Override
  public final Object i(h_2 image) throws MlKitException {
    // The input must be an `InputImage`; any other `h_2` fails the cast.
    return runSegmentation((InputImage) image);
  }

  /** Runs image segmentation with the input frame. */
  public final SegmentationResult runSegmentation(InputImage inputImage) throws MlKitException {
    long startTimeMillis = SystemClock.elapsedRealtime();
    byte[] yuv420 = ImageConvertNativeUtils.a(inputImage);
    int w = inputImage.getWidth();
    int h = inputImage.getHeight();
    // At 90 or 270 degrees the sides swap. A 640x480 image at 90 gives w=480, h=640, which is used
    // only for the byte-buffer packet.
    if (inputImage.getRotation() / 90 % 2 == 1) {
      w = inputImage.getHeight();
      h = inputImage.getWidth();
    }
    Packet packet = null;
    // Microseconds, from nanoseconds divided by 1000.
    long timestamp = SystemClock.elapsedRealtimeNanos() / 1000;
    // When no byte array is produced, the image goes in as a bitmap and w and h are unused.
    if (yuv420 == null) {
      Bitmap bitmap = ImageUtils.getInstance().toBitmap(inputImage);
      packet = PacketCreator.createBitmapPacket(bitmap, timestamp);
    } else {
      ByteBuffer bb = ByteBuffer.allocateDirect(yuv420.length);
      bb.put(yuv420);
      ((Buffer) bb).rewind();
      packet = PacketCreator.createRgbImagePacket(bb, w, h, timestamp);
    }
    // Only mode 2 gives every frame its own sequence id.
    if (options.getMode() == 2) {
      this.frameSequence++;
    }
    Packet seqPacket =
        PacketCreator.createIntPacket(this.frameSequence, timestamp);
    // The sequence id is added to the graph before every process call.
    Preconditions.checkNotNull(this.graph).addSidePacket("seq_id", seqPacket);

    try {
      MaskResult pair =
          Preconditions.checkNotNull(this.graph)
              .process(
                  zzav.zzh(packet),
                  new ResultListener());
      // This is logged before `firstFrame` is cleared, so the first successful frame is reported
      // as first.
      reportResult(zznz.NO_ERROR, inputImage, startTimeMillis);
      firstFrame = false;
      return new SegmentationResult(pair);
    } catch (MlKitException e) {
      // A failed frame leaves `firstFrame` true. Exceptions other than `MlKitException` propagate
      // without this report.
      reportResult(zznz.MEDIAPIPE_ERROR, inputImage, startTimeMillis);
      throw e;
    }
  }

  /** Logs inference metrics for the processed frame. */
  final void reportResult(
      zznz errorCode,
      InputImage inputImage,
      long startTimeMillis) {

    long elapsedRealtime = SystemClock.elapsedRealtime() - startTimeMillis;
    zztf metricsSupplier =
        () -> {
          zzob metricsEvent = new zzob();
          metricsEvent.zze(zzny.TYPE_THICK);
          zzqo baseOptions = new zzqo();
          zznm segmentationInferenceInfo = new zznm();
          segmentationInferenceInfo.zzc(elapsedRealtime);
          segmentationInferenceInfo.zzd(errorCode);
          segmentationInferenceInfo.zze(firstFrame);
          segmentationInferenceInfo.zza(true);
          segmentationInferenceInfo.zzb(true);
          baseOptions.zze(segmentationInferenceInfo.zzf());
          // Format and stride come from the same image whose inference is being logged.
          int format = formatHelper.getFormat(inputImage);
          int stride = formatHelper.getStride(inputImage);
          zznf image = new zznf();
          // -1 marks a bitmap input
          image.zza(
              (format != -1)
                  ? ((format != ImageFormat.YUV_420_888)
                      ? ((format != ImageFormat.YV12)
                          ? ((format != ImageFormat.NV16)
                              ? ((format != ImageFormat.NV21)
                                  ? zzng.UNKNOWN_FORMAT
                                  : zzng.NV21)
                              : zzng.NV16)
                          : zzng.YV12)
                      : zzng.YUV_420_888)
                  : zzng.BITMAP);
          image.zzb(stride);
          baseOptions.zzd(image.zzd());
          baseOptions.zzc(modelOptions);
          metricsEvent.zzg(baseOptions.zzf());
          return zztj.zzf(metricsEvent);
        };
    this.metricsLogger.zzf(metricsSupplier, zzoa.ON_DEVICE_SEGMENTATION_INFERENCE);

    final zzdn countlyAnalyticsEventData =
        new zzdn();
    countlyAnalyticsEventData.zza(modelOptions);
    countlyAnalyticsEventData.zzb(errorCode);
    countlyAnalyticsEventData.zzc(firstFrame);
    // The event data is built here, outside the lambda below, so `firstFrame` and the error code
    // are read at this point.
    Object data = countlyAnalyticsEventData.zzd();
    final ContainerWrapperView metadata = new ContainerWrapperView();

    final zzoa logConfig = zzoa.AGGREGATED_ON_DEVICE_SEGMENTATION;

    // The `zzh` call is wrapped in a lambda handed to `execute`, rather than called directly here.
    com.google.mlkit.common.sdkinternal.g_2.d()
        .execute(() -> this.metricsLogger.zzh(logConfig, data, elapsedRealtime, metadata));

    long endTimeMillis = System.currentTimeMillis();
    // The start is recovered in wall-clock time: an end of 10,000 ms with 40 ms elapsed gives
    // 9,960.
    eventLogger.zzc(24314, errorCode.zza(), endTimeMillis - elapsedRealtime, endTimeMillis);
  }
}
