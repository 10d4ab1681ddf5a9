/*
 * Maps an Operation to the ImagePixelTask that renders it, choosing by the integer
 * operation.type() and casting operation.cookie() to the payload that type carries.
 * createForCookies builds the task, and createForOperation routes through
 * AlgorithmLauncher.runAlgorithm with this engine. applyToPixels runs after a task has finished:
 * when the operation's cookie is a MaskCookies with a mask, it blends the task's result over the
 * given pixels. Several branches wrap the inner task in MaskedImageAlgorithm so a mask cookie
 * limits the effect. setLayers has only one effect: it reports the operation list to StatsReporter
 * when the constructor flag enables stats.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.RectF;

import app.blur.BlurBackgroundTask;
import collections.AlgorithmIdFactory;
import mitador.MitaDorRenderTask;
import com.ixlevia.ai.segmentation.Segmentation;
import com.ixlevia.cloningstamp.components.CloneCookie;
import com.ixlevia.colorsplash.components.ColorSplashCookie;
import com.ixlevia.colorsplash.components.ManualCorrectionCookie;
import com.ixlevia.telmelix.algorithm.colorize.ColorizeAlgorithm;
import com.ixlevia.telmelix.algorithm.uncrop.UncropAlgorithm;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.AAutoLevelsCookies;
import com.ixlevia.telmelix.data.BigDecorCookie;
import com.ixlevia.telmelix.data.BlendAlgorithmCookie;
import com.ixlevia.telmelix.data.BlendCookies;
import com.ixlevia.telmelix.data.CropCookies;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.FrameCookies;
import com.ixlevia.telmelix.data.MaskCookies;
import com.ixlevia.telmelix.data.MirrorCookie;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.NoCropCookies;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.OperationExecution;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PaintCookies;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.ShapeCookie;
import com.ixlevia.telmelix.data.SlopeCookie;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.data.VignetteCookies;
import com.ixlevia.telmelix.data.WatermarkCookies;
import com.ixlevia.telmelix.data.cookie.ArtTextCookies;
import com.ixlevia.telmelix.data.cookie.BlurBackgroundCookies;
import com.ixlevia.telmelix.data.cookie.LanriVelCookie;
import com.ixlevia.telmelix.data.cookie.OutlineCookies;
import com.ixlevia.telmelix.data.cookie.WelneVelCookies;
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies;
import com.ixlevia.telmelix.data.cookie.VideoEffectSegmentationCookie;
import com.ixlevia.telmelix.data.cookie.WarpCookie;
import com.ixlevia.telmelix.data.cookies.Image2ImageCookie;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.data.cookies.RotateCookie;
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.SegmentationMaskCache;
import com.ixlevia.telmelix.utils.stats.StatsReporter;
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder;
import com.ixlevia.telmelix.utils.config.AppRemoteConfig;
import com.ixlevia.telmelix.utils.PipFrameRenderer;
import com.ixlevia.text2image.utils.Image2ImageAlgorithm;
import com.ixlevia.text2image.utils.Text2ImageAlgorithm;
import com.ixlevia.videoeffects.data.cookie.VideoEffectCookie;
import com.ixlevia.videoeffects.utils.VideoEffectRenderer;

import ids.AlgorithmIdTable;
import app.effects.FrameIdTable;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class AlgorithmFactoryImpl implements AlgorithmEngine {

  /**
   * Fixed at construction; it decides whether setLayers reports anything.
   */
  private final boolean statsEnabled;

  public AlgorithmFactoryImpl(boolean statsEnabled) {
    this.statsEnabled = statsEnabled;
  }

  @Override
  public void setLayers(List<OperationExecution> mainOperations) {
    // With stats disabled this method does nothing with the list.
    if (statsEnabled) {
      StatsReporter.logSave(mainOperations);
    }
  }

  /**
   * Every branch casts the cookie to the type its operation type expects, so a cookie of another
   * class fails with ClassCastException rather than falling through. dstW and dstH are the size
   * the task renders at, and loadLightVersion is passed to several tasks and also scales the
   * type-7 target size. A type with no branch returns null.
   */
  @Override
  public ImagePixelTask createForCookies(EditableImage editableImage, Operation operation, int[] srcPixels, PixelTaskListener listener, int dstW, int dstH, boolean loadLightVersion) throws InterruptedException {
    // Stays null and is returned as is when no branch below matches the operation type.
    ImagePixelTask algorithm = null;
    Logger2.d("::::Start operation: %s dst_w: %s dst_h: %s", operation.name(), dstW, dstH);
    if (operation.type() == 29) {
      BlendAlgorithmCookie textureCookie = (BlendAlgorithmCookie) operation.cookie();
      algorithm = new TextureBlendAlgorithm(srcPixels, listener, dstW, dstH, textureCookie);
    } else if (operation.type() == 17 || operation.type() == 40 || operation.type() == 41 || operation.type() == 3
        || operation.type() == 4 || operation.type() == 2 || operation.type() == 5 || operation.type() == 6
        || operation.type() == 20 || operation.type() == 101 || operation.type() == 103
        || operation.type() == 31 || operation.type() == 131 || operation.type() == 126
        || operation.type() == 133) {
      // All of these types carry a MaskAlgorithmCookie; the effect is built by AlgorithmFactory
      // and then wrapped so the mask cookie limits where it applies.
      MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) operation.cookie();
      ImagePixelTask task = new AlgorithmFactory().createAlgorithm(srcPixels, dstW, dstH, cookie, listener);
      algorithm = new MaskedImageAlgorithm(task, cookie);
    } else if (operation.type() == 32) {
      float[] ef = (float[]) operation.cookie();
      // The float[] cookie goes to EffectAlgorithm unchanged, with mode -18.
      algorithm = new EffectAlgorithm(srcPixels, listener, dstW, dstH, -18, ef);
    } else if (operation.type() == 7) {
      // The cookie must hold at least two ints: the target width, then the target height.
      int[] dimens = (int[]) operation.cookie();
      int dimensW = dimens[0];
      int dimensH = dimens[1];
      if (loadLightVersion) {
        // Shrinks the target so its longer side fits the shorter destination side. For example, a
        // 4000x3000 target with a 1000x800 destination gives ratio 4000 / 800 = 5.0 and a 800x600
        // target, truncated to whole pixels.
        float ratio = Math.max(dimensW, dimensH) / (float) Math.min(dstW, dstH);
        dimensW = (int) (dimensW / ratio);
        dimensH = (int) (dimensH / ratio);
      }
      algorithm = new RotateAlgorithm(srcPixels, editableImage, listener, dstW, dstH, dimensW, dimensH);
    } else if (operation.type() == 8) {
      RotateCookie rcookie = (RotateCookie) operation.cookie();
      // The rotate and flip steps come from the cookie's list, not from dstW and dstH.
      algorithm = new RotateFlipTask(srcPixels, editableImage, listener, rcookie.getOperations());
    } else if (operation.type() == 9) {
      CropCookies cropCookie = (CropCookies) operation.cookie();
      algorithm = new TemplateCropAlgorithm(srcPixels, listener, dstW, dstH, editableImage, cropCookie);
    } else if (operation.type() == 0) {
      MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) operation.cookie();
      // Unlike the group above, type 0 builds the effect through AlgorithmIdFactory from the
      // cookie's algorithm id and attributes.
      ImagePixelTask task = AlgorithmIdFactory.createAlgorithm(srcPixels, dstW, dstH, cookie.getAlgorithmId(), cookie.getAttrs(), null, listener);
      algorithm = new MaskedImageAlgorithm(task, cookie);
    } else if (operation.type() == 13) {
      // Empties the shared SegmentationMaskCache every time a type-13 task is built, so masks
      // cached by earlier runs are not carried into this one.
      SegmentationMaskCache.INSTANCE.clear();
      MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) operation.cookie();
      EffectRunner effectRunner = new EffectRunner(srcPixels, dstW, dstH, cookie, listener);
      algorithm = effectRunner;
      // Only algorithms that need segmentation get a mask file, named after this operation's UUID.
      if (AlgorithmIdTable.needsSegmentation(cookie.getAlgorithmId())) {
        effectRunner.setOutputName(Segmentation.INSTANCE.remoteMaskFileName(operation.getUUID().toString()));
      }
    } else if (operation.type() == 14) {
      PIPEffectCookies cookie = (PIPEffectCookies) operation.cookie();
      // The cookie's frame mode chooses between two pipelines, and they take their arguments in
      // different orders.
      if (cookie.isModeFrames()) {
        algorithm = new PipEffectAlgorithm(srcPixels, listener, dstW, dstH, cookie, editableImage);
      } else {
        algorithm = new PipEffectTask(srcPixels, dstW, dstH, cookie, editableImage, listener);
      }
    } else if (operation.type() == 102) {
      // The raw ArrayList of points is passed on without checking its element type.
      ArrayList points = (ArrayList) operation.cookie();
      algorithm = new RedEyeAlgorithm(srcPixels, listener, dstW, dstH, points);
    } else if (operation.type() == 1) {
      FrameCookies cookie = (FrameCookies) operation.cookie();
      // A real frame id that isFrame899 rejects takes the id-based constructor and then gets the
      // cookie set separately. An id of -1, or one isFrame899 accepts, builds the renderer from
      // the whole cookie instead.
      if (cookie.getId() != -1 && !FrameIdTable.isFrame899(cookie.getId())) {
        algorithm = new PipFrameRenderer(srcPixels, dstW, dstH, cookie.getId(), editableImage, listener);
        ((PipFrameRenderer) algorithm).setFrameCookies(cookie);
      } else {
        algorithm = new PipFrameRenderer(srcPixels, dstW, dstH, cookie, editableImage, listener);
      }
    } else if (operation.type() == 100) {
      // Type 100 uses mode -10 with no parameters. Type 104 below uses the same mode with a
      // rectangle.
      algorithm = new EffectAlgorithm(srcPixels, listener, dstW, dstH, -10, null);
    } else if (operation.type() == 104) {
      // The cookie's rectangle is in the coordinates of the full image, whose size the cookie also
      // holds.
      AAutoLevelsCookies cookie = (AAutoLevelsCookies) operation.cookie();
      RectF rF = cookie.getRectF();
      float x1 = rF.left;
      float y1 = rF.top;
      float x2 = rF.right;
      float y2 = rF.bottom;

      float imageFullWidth = (float) cookie.getWidth();
      float imageFullHeight = (float) cookie.getHeight();

      // Scale factors from the full image to the destination. For example, a 4000-wide image
      // rendered at 1000 gives kx = 0.25, so a left edge at 800 becomes 200.
      float kx = (float) dstW / imageFullWidth;
      float ky = (float) dstH / imageFullHeight;

      float[] ef = new float[4];

      // Order passed on: left, top, right, bottom, all in destination pixels.
      ef[0] = x1 * kx;
      ef[1] = y1 * ky;
      ef[2] = x2 * kx;
      ef[3] = y2 * ky;

      algorithm = new EffectAlgorithm(srcPixels, listener, dstW, dstH, -10, ef);
    } else if (operation.type() == 11) {
      algorithm = new ColorSplashAlgorithm(srcPixels, dstW, dstH, listener, (ColorSplashCookie) operation.cookie());
    } else if (operation.type() == 33) {
      algorithm = new ManualCorrectionTask(srcPixels, dstW, dstH, listener, (ManualCorrectionCookie) operation.cookie());
    } else if (operation.type() == 15) {
      // The double[] layout is x1, y1, x2, y2, width, height, then an optional useS and clear pair
      // and an optional mask. The first six entries are always read, so a shorter array throws.
      double[] ef = (double[]) operation.cookie();
      int mode;
      double x1 = ef[0];
      double x2 = ef[2];
      double y1 = ef[1];
      double y2 = ef[3];
      double width = ef[4];
      double height = ef[5];

      int clear = 0;
      int useS = 0;

      // Arrays with fewer than eight entries keep useS and clear at 0. Arrays with fewer than nine
      // keep mask at 0.
      if (ef.length >= 8) {
        useS = (int) ef[6];
        clear = (int) ef[7];
      }
      int mask = 0;
      if (ef.length >= 9) {
        mask = (int) ef[8];
      }

      // Coordinates become fractions of the stored size. For example, x1 = 500 with width = 2000
      // gives 0.25.
      float x1f = (float) (x1 / width);
      float y1f = (float) (y1 / height);
      float x2f = (float) (x2 / width);
      float y2f = (float) (y2 / height);
      float[] newEf;

      // When useS is 0, mode -11 gets six values and clear is dropped. Otherwise mode -12 gets
      // seven values with clear after mask. Both end in a trailing 0.
      if (useS == 0) {
        newEf = new float[]{x1f, y1f, x2f, y2f, mask, 0F};
        mode = -11;
      } else {
        newEf = new float[]{x1f, y1f, x2f, y2f, mask, clear, 0F};
        mode = -12;
      }
      algorithm = new ChannelAdjustTask(srcPixels, listener, dstW, dstH, mode, newEf);
    } else if (operation.type() == 16) {
      algorithm = new TextCookieRenderer(srcPixels, listener, dstW, dstH, (TextCookie) operation.cookie());
    } else if (operation.type() == 18) {
      MultiTextCookie cookie = (MultiTextCookie) operation.cookie();
      algorithm = new MultiTextAlgorithm(srcPixels, listener, dstW, dstH, cookie);
      // The mask wrapper is added only when the cookie carries a mask cookie.
      if (cookie.getMaskAlgorithmCookie() != null) {
        algorithm = new MaskedImageAlgorithm(algorithm, cookie.getMaskAlgorithmCookie());
      }
    } else if (operation.type() == 105) {
      // Types 105 and 110 both build the same task from a CloneCookie.
      algorithm = new MitaDorRenderTask(srcPixels, editableImage, listener, (CloneCookie) operation.cookie());
    } else if (operation.type() == 115) {
      // Accepts either a SolteRiaCookies or a CloneCookie, which is converted first.
      SolteRiaCookies obveLioCookie = operation.cookie() instanceof CloneCookie ? 
          SolteRiaCookies.fromCloneCookies((CloneCookie) operation.cookie()) :
          (SolteRiaCookies) operation.cookie();
      algorithm = new SolteRiaAlgorithm(srcPixels, dstW, dstH, editableImage, obveLioCookie, listener);
    } else if (operation.type() == 25) {
      StickerOperationCookie stickerCookie = (StickerOperationCookie) operation.cookie();
      Vector<SvgCookies> svgCookies = stickerCookie.getSvgCookies();
      // The renderer is told whether a mask will be applied afterwards, and the same cookie then
      // decides the wrapping below.
      boolean isStickerWithAlphaMask = stickerCookie.getMaskAlgorithmCookie() != null;
      algorithm = new SvgRenderAlgorithm(srcPixels, listener, dstW, dstH, svgCookies, isStickerWithAlphaMask);
      if (stickerCookie.getMaskAlgorithmCookie() != null) {
        algorithm = new MaskedImageAlgorithm(algorithm, stickerCookie.getMaskAlgorithmCookie());
      }
    } else if (operation.type() == 26) {
      float[] ef = new float[1];
      // The cookie is a boxed Integer stored as the single float parameter for mode -100.
      ef[0] = (Integer) operation.cookie();
      algorithm = new EffectAlgorithm(srcPixels, listener, dstW, dstH, -100, ef);
    } else if (operation.type() == 27) {
      ShapeCookie shapeCookie = (ShapeCookie) operation.cookie();
      algorithm = new ShapeAlgorithm(listener, srcPixels, shapeCookie, dstW, dstH, editableImage);
    } else if (operation.type() == 28) {
      PaintCookies paintCookie = (PaintCookies) operation.cookie();
      algorithm = new PaintRenderAlgorithm(listener, srcPixels, paintCookie, dstW, dstH);
    } else if (operation.type() == 30) {
      MirrorCookie cookie = (MirrorCookie) operation.cookie();
      algorithm = new MirrorBitmapTask(srcPixels, listener, dstW, dstH, cookie);
    } else if (operation.type() == 106) {
      NoCropCookies cookie = (NoCropCookies) operation.cookie();
      algorithm = new NoCropAlgorithm(listener, srcPixels, cookie, dstW, dstH);
    } else if (operation.type() == 10) {
      float[] scale = (float[]) operation.cookie();
      // scale[0] and scale[1] are passed as separate factors, so the array needs two entries.
      algorithm = new ScaleAlgorithm(listener, srcPixels, scale[0], scale[1], dstW, dstH);
    } else if (operation.type() == 34) {
      VignetteCookies cookies = (VignetteCookies) operation.cookie();
      algorithm = new VignetteAlgorithm(listener, srcPixels, dstW, dstH, cookies);
    } else if (operation.type() == 24) {
      BigDecorCookie cookie = (BigDecorCookie) operation.cookie();
      algorithm = new BigDecorAlgorithm(listener, srcPixels, dstW, dstH, cookie);
    } else if (operation.type() == 35) {
      SlopeCookie cookies = (SlopeCookie) operation.cookie();
      algorithm = new SlopeAlgorithm(srcPixels, listener, dstW, dstH, cookies);
    } else if (operation.type() == 107) {
      CloneCookie cloneCookie = (CloneCookie) operation.cookie();
      algorithm = new CloneAlgorithm(srcPixels, editableImage, listener, cloneCookie);
    } else if (operation.type() == 36) {
      float[] ef = (float[]) operation.cookie();
      algorithm = new EffectAlgorithm(srcPixels, listener, dstW, dstH, -19, ef);
    } else if (operation.type() == 108) {
      // The cookie is passed untyped, so its class is not checked here.
      Object cookie = operation.cookie();
      algorithm = new SmartEffectAlgorithm(srcPixels, listener, dstW, dstH, cookie);
    } else if (operation.type() == 110) {
      algorithm = new MitaDorRenderTask(srcPixels, editableImage, listener, (CloneCookie) operation.cookie());
    } else if (operation.type() == 38) {
      WatermarkCookies cookies = (WatermarkCookies) operation.cookie();
      algorithm = new WatermarkAlgorithm(srcPixels, dstW, dstH, cookies, listener);
    } else if (operation.type() == 111) {
      ArtTextCookies cookie = (ArtTextCookies) operation.cookie();
      algorithm = new ArtTextAlgorithm(srcPixels, listener, dstW, dstH, cookie);
    } else if (operation.type() == 112
        || operation.type() == 113
        || operation.type() == 114) {
      WarpCookie cookie = (WarpCookie) operation.cookie();
      algorithm = new WarpAlgorithm(srcPixels, listener, dstW, dstH, cookie);
    } else if (operation.type() == 39) {
      VideoEffectSegmentationCookie cookie = (VideoEffectSegmentationCookie) operation.cookie();
      if (cookie.getSegmentationCookie() != null) {
        // Clears the area rectangle on the operation's own segmentation cookie before use. The
        // change stays on the cookie after this call.
        cookie.getSegmentationCookie().setAreaRect(null);
        algorithm = new SolteRiaAlgorithm(srcPixels, dstW, dstH, editableImage, cookie.getSegmentationCookie(), listener);
      } else {
        VideoEffectCookie videoEffectCookie = cookie.getVideoEffectCookie();
        // Without a segmentation cookie, the video effect cookie decides the rendering.
        algorithm = new VideoEffectRenderer(srcPixels, dstW, dstH, videoEffectCookie, listener);
      }
    } else if (operation.type() == 116) {
      LanriVelCookie cookie = (LanriVelCookie) operation.cookie();
      // The operation's UUID goes to the task along with its cookie.
      UUID operationUUID = operation.getUUID();
      algorithm = new LanriVelAlgorithm(srcPixels, dstW, dstH, cookie, operationUUID, editableImage,
          loadLightVersion, listener);
    } else if (operation.type() == 117) {
      Image2ImageCookie cookie = (Image2ImageCookie) operation.cookie();
      // The key is read from the remote config, fetched with getConfig(false) and cast to
      // AppRemoteConfig, then passed through ApiKeyDecoder before the task gets it.
      var apiKey = ApiKeyDecoder.decode(((AppRemoteConfig) AppCore.getTemplates().getConfig(false)).getImage2Image().getApiKey());
      algorithm = new Image2ImageAlgorithm(srcPixels, dstW, dstH, cookie, apiKey, editableImage, listener);
    } else if (operation.type() == 118) {
      OutlineCookies cookies = (OutlineCookies) operation.cookie();
      algorithm = new OutlineAlgorithm(srcPixels, dstW, dstH, cookies, listener);
    } else if (operation.type() == 119
        || operation.type() == 120
        || operation.type() == 121) {
      // These three types share one algorithm, which reads the whole operation rather than a cast
      // cookie.
      algorithm = new BriviRenAlgorithm(srcPixels, dstW, dstH, operation, loadLightVersion, listener);
    } else if (operation.type() == 122) {
      WelneVelCookies cookies = (WelneVelCookies) operation.cookie();
      UUID operationUUID = operation.getUUID();
      algorithm = new WelneVelAlgorithm(srcPixels, dstW, dstH, cookies, operationUUID, loadLightVersion, listener);
    } else if (operation.type() == 123) {
      UUID operationUUID = operation.getUUID();
      algorithm = new EnhanceToolAlgorithm(srcPixels, dstW, dstH, operationUUID, editableImage, loadLightVersion, listener);
    } else if (operation.type() == 124) {
      algorithm = new CartoonToolAlgorithm(srcPixels, dstW, dstH, operation, loadLightVersion, listener);
    } else if (operation.type() == 125) {
      algorithm = new FacialRecognitionAlgorithm(srcPixels, dstW, dstH, operation, loadLightVersion, listener);
    } else if (operation.type() == 128) {
      algorithm = new UncropAlgorithm(srcPixels, dstW, dstH, operation, loadLightVersion, listener);
    } else if (operation.type() == 127) {
      // Unlike most branches, this task and RetouchAlgorithm get neither srcPixels nor the
      // destination size.
      algorithm = new ColorizeAlgorithm(operation, loadLightVersion, listener);
    } else if (operation.type() == 129) {
      BlurBackgroundCookies cookies = (BlurBackgroundCookies) operation.cookie();
      algorithm = new BlurBackgroundTask(srcPixels, dstW, dstH, editableImage, cookies, listener);
    } else if (operation.type() == 132) {
      algorithm = new RetouchAlgorithm(operation, loadLightVersion, listener);
    } else if (operation.type() == 135) {
      // The cookie is cast to PhotoPath.
      algorithm = new Text2ImageAlgorithm((PhotoPath) operation.cookie(), listener);
    }

    return algorithm;
  }

  /**
   * Does not build the task itself; AlgorithmLauncher.runAlgorithm receives this engine along with
   * all the arguments.
   */
  @Override
  public ImagePixelTask createForOperation(Operation operation, int[] srcPixels, PixelTaskListener listener, int dstW, int dstH, boolean loadLightVersion) throws InterruptedException {
    return AlgorithmLauncher.runAlgorithm(this, operation, srcPixels, listener, dstW, dstH, loadLightVersion);
  }

  @Override
  public int[] applyToPixels(ImagePixelTask task, int[] pixels, Operation operation, EditableImage editableImage) {
    // Any other cookie, a null operation, or a MaskCookies without a mask returns the input pixels
    // unchanged.
    if (operation != null && operation.cookie() instanceof MaskCookies) {
      MaskCookies cookies = (MaskCookies) operation.cookie();
      if (cookies.hasMask()) {
        BlendCookies blendCookies = cookies.getBlendCookies();
        // The result has to be read before release(), and after release() the task must not be
        // used again.
        int[] maskedBitmapData = task.getResultPixels();
        task.release();

        // The task result is blended as a layer over the given pixels at the image's
        // getWidth/getHeight size. The blended output is then read from the algorithm's source
        // pixels.
        ImagePixelTask algorithm = new BlendLayerAlgorithm(maskedBitmapData, null, editableImage.getWidth(), editableImage.getHeight(), blendCookies);
        algorithm.setResultPixels(pixels);
        algorithm.run();
        pixels = algorithm.getSourcePixels();
      }
    }
    return pixels;
  }
}
