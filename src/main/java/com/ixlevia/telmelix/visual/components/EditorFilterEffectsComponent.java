/*
 * A photo view that applies a chosen filter to the editor image, can limit it with a brush mask,
 * and fades a preview of the result. startProcessing runs an algorithm over the session's pixels;
 * results come back through a PixelTaskListener, are posted to the view's handler, kept once as
 * the unfiltered buffer, and pushed into the filtered layer. Later processFilter calls feed new
 * slider values to a ProcessingThread, which for non-simple filters runs a levels pass with id
 * -400 over that buffer. While a preview bitmap exists a ProgressAnimator lowers its paint alpha,
 * and onProgressEnd frees it. getCookie saves the mask history and transform in relative form.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.ixlevia.telmelix.algorithm.AlgorithmFactory;
import com.ixlevia.telmelix.algorithm.LevelsFilter;
import com.ixlevia.telmelix.algorithm.MaskAlgorithm;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.AppConstants;
import app.effects.EffectStore;
import filters.FilterCategories;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.MCBrushStore;
import com.ixlevia.telmelix.utils.ProgressAnimator;

import java.util.Vector;

import com.ixlevia.telmelix.utils.packs.PackKey;
import logging.Logger2;

import callbacks.ProcessingListener;

public class EditorFilterEffectsComponent extends MainOperationsPhotoView implements ProgressAnimator.Listener {
  /**
   * The fade currently running; refreshPreview replaces it and clearPreview cancels it.
   */
  private ProgressAnimator asyncLoader = null;
  private ProgressAnimator.Listener animationListener;
  /**
   * Set in startProcessing to the filter's default value plus 50; it is both the fade's maximum
   * and, in processResult, the source of attrs[2].
   */
  private int maxProgress;
  private ProcessingThread<float[]> processor;
  private float[] attrs;
  private int maskId;
  /**
   * A copy of the first raw result pixels; null means no result yet, which is also what lets
   * refreshPreview start a fade.
   */
  private int[] buffer;

  /**
   * Composed in startProcessing when a preview is wanted, drawn over the view with the fading
   * paint, freed when the fade ends.
   */
  private Bitmap previewBitmap = null;
  private final Paint paint = new Paint();

  public EditorFilterEffectsComponent(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public EditorFilterEffectsComponent(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onProgressChanged(float cur, float max) {
    // Alpha falls linearly with progress: halfway, 255 - (int)(0.5 * 255) = 128.
    paint.setAlpha(255 - (int) (cur / max * 255));
    invalidate();
  }

  @Override
  public void onProgressStart() {
    paint.setAlpha(255);
  }

  /**
   * Nulling the field stops onDraw from drawing the freed bitmap.
   */
  @Override
  public void onProgressEnd(float max) {
    paint.setAlpha(255);
    HackBitmapFactory.free(previewBitmap);
    previewBitmap = null;
    invalidate();
  }

  /**
   * processResult calls this before storeBuffer, so on the first result buffer is still null and a
   * new fade starts; once a buffer exists it only cancels the old fade. The external listener is
   * added before this view.
   */
  private void refreshPreview() {
    if (asyncLoader != null) {
      asyncLoader.cancel();
      asyncLoader = null;
    }

    if (buffer == null) {
      asyncLoader = new ProgressAnimator(maxProgress, 400);
      if (animationListener != null) {
        asyncLoader.addListener(animationListener);
      }
      asyncLoader.addListener(this);
      asyncLoader.start();
    }
  }

  public void setAnimationListener(ProgressAnimator.Listener animationListener) {
    this.animationListener = animationListener;
  }

  /**
   * Stops a fade still running from an earlier pick and drops its picture; the listener hears the
   * end as after a finished fade. Left running, its end would free the next pick's preview.
   */
  public void clearPreview() {
    if (asyncLoader != null) {
      asyncLoader.cancel();
      asyncLoader = null;
      if (animationListener != null) {
        animationListener.onProgressEnd(maxProgress);
      }
    }
    onProgressEnd(maxProgress);
  }

  /**
   * Limits the filter to the mask of the given id (updateMask draws it) and draws the mask's
   * strokes with a brush of the given radius, 0 keeping the radius the brush has, soft with a
   * blurred edge. Before the view has its brush, the store's default brush is taken.
   */
  public void setBrush(int maskId, int size, boolean soft) {
    setStaticMaskParams(maskId, fitToScreen, staticMaskInverted);
    MCBrush sized = new MCBrush(defaultBrush != null ? defaultBrush : MCBrushStore.getInstance().getBrushById(MCBrushStore.getInstance().getDefaultBrushId()));
    if (size > 0) {
      sized.setRadius(size);
    }
    // Soft keeps the brush's blur level but at least 1, so 0 becomes 1 and 3 stays 3; hard always
    // sets 0.
    sized.setBlur(soft ? Math.max(sized.getBlurLevel(), 1) : 0);
    // The draw or erase mode already chosen stays.
    if (hasBrush()) {
      sized.setMode(getBrushMode());
    }
    setDefaultBrush(sized);
  }

  /**
   * Undoes the path's static mask transform so the stroke lands in mask coordinates: a point p
   * goes to (p - x) / scale and is then flipped around the mask center, so with offset 100 and
   * scale 2 the point 300 maps to 100. The mask bitmap is cleared first, so only the last path
   * remains; save and restore keep maskCanvas's matrix for other drawing.
   */
  @Override
  protected void drawMaskPath(ColorSplashPath cp, Path lastPath, Paint paint) {
    float scale = cp.getStaticMaskScale();
    float x = cp.getStaticMaskOffsetX() * maskWidth;
    float y = cp.getStaticMaskOffsetY() * maskHeight;
    boolean hFlip = cp.isStaticMaskFlipH();
    boolean vFlip = cp.isStaticMaskFlipV();
    maskCanvas.save();
    maskCanvas.scale(hFlip ? -1 : 1, vFlip ? -1 : 1, maskWidth >> 1, maskHeight >> 1);
    maskCanvas.translate(-x / scale, -y / scale);
    maskCanvas.scale(1 / scale, 1 / scale);
    maskBitmap.eraseColor(Color.TRANSPARENT);
    maskCanvas.drawPath(lastPath, paint);
    maskCanvas.restore();
  }

  @Override
  protected void resetMode() {
    setMode(BaseLayersPhotoView.Mode.MODE_SCALE);
  }

  @Override
  protected void resetBrushMode() {
    setBrushMode(MCBrush.Mode.ERASE);
  }

  /**
   * The undo history is copied into a new Vector, so later strokes do not change the list in the
   * cookie. Scale is stored relative to baseScale and offsets as fractions of the mask size, so
   * 150 px on a 600 px mask is 0.25, the form restoreMaskTransform takes back. Brush size and
   * softness are stored only once a brush has been set.
   */
  public Object getCookie() {
    final Vector<ColorSplashPath> history = new Vector<>(getUndoHistory());

    MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(history, maskId, staticMaskId, attrs);

    cookie.setMaskScale(maskTransform.scale / baseScale);
    cookie.setOffsetX(maskTransform.offsetX / maskWidth);
    cookie.setOffsetY(maskTransform.offsetY / maskHeight);

    cookie.setFlipH(maskTransform.flipH);
    cookie.setFlipV(maskTransform.flipV);
    cookie.setMaskInverted(isStaticMaskInverted());
    if (defaultBrush != null) {
      cookie.setBrushSize(defaultBrush.getRadius());
      cookie.setBrushSoft(defaultBrush.getBlurLevel() > 0);
    }

    return cookie;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.save();
    // The preview is drawn in image coordinates through viewMatrix, on top of the layers, with the
    // paint whose alpha the fade lowers.
    canvas.concat(viewMatrix);

    if (previewBitmap != null) {
      canvas.drawBitmap(previewBitmap, null, dstRect, paint);
    }

    canvas.restore();
  }

  /**
   * False only for 0 at index 0, 50 at index 2 and 0 at indexes 3 and 4; index 1 is not checked,
   * and any other value asks for the levels pass.
   */
  private boolean needsFilter() {
    return !(attrs[0] == 0 && attrs[2] == 50 && attrs[3] == 0 && attrs[4] == 0);
  }

  /**
   * Simple filters are offered the values unchanged under their own id. Other filters need the
   * buffer from a startProcessing result and are dropped without it; they run id -400 over that
   * buffer with the values at indexes 0, 2, 3 and 4. The thread is created once and only its
   * algorithm id changes between calls.
   */
  public void processFilter(int maskId, float[] newAttrs) {
    attrs = newAttrs;
    this.maskId = maskId;

    if (FilterCategories.isSimpleFilter(maskId)) {
      if (processor == null) {
        processor = new ProcessingThread<>(this::updateFilteredLayer, maskId);
      }
      processor.setAlgorithmId(maskId);
      processor.offerInput(newAttrs);
    } else {
      if (buffer == null) {
        Logger2.log("Skipping rtExecutor.process, buffer2 is null");
        return;
      }
      if (processor == null) {
        processor = new ProcessingThread<>(this::updateFilteredLayer, -400);
      }
      // populate rtExecutor's data buffers
      processor.setAlgorithmId(-400);
      processor.setParams(buffer);
      processor.offerInput(new float[]{newAttrs[0], newAttrs[2], newAttrs[3], newAttrs[4]});
    }
  }

  /**
   * Runs the levels pass synchronously: the output array starts as a copy of the current photo
   * pixels and the given pixels are the input, so a new array is returned and pixels is left
   * unchanged.
   */
  private int[] applyFilter(int[] pixels, float[] rtAttrs) {
    float[] filterAttrs = new float[]{rtAttrs[0], rtAttrs[2], rtAttrs[3], rtAttrs[4]};

    int[] imageCache = new int[pixels.length];

    int w = photoSource.getBitmap().getWidth();
    int h = photoSource.getBitmap().getHeight();

    photoSource.getPixels(imageCache);
    LevelsFilter algorithm = new LevelsFilter(imageCache, null, w, h, -400, filterAttrs);
    algorithm.setInputPixels(pixels);

    algorithm.run();
    return imageCache;
  }

  /** Puts the mask back as a cookie stored it: scale relative to the base scale, offsets relative to the image size. */
  public void restoreMaskTransform(float scale, float offsetX, float offsetY, boolean flipH, boolean flipV) {
    setMaskTransform(offsetX, offsetY, scale, flipH, flipV);
    invalidate();
  }

  public void setAttrs(float[] attrs) {
    this.attrs = attrs;
  }

  /**
   * Stops the ProcessingThread used by processFilter; algorithms started by startProcessing are
   * not tracked here.
   */
  public void cancelProcessing() {
    if (processor != null) {
      processor.stop();
    }
  }

  /**
   * Returns without a callback when the session has no bitmap. With size 0 a mask algorithm runs
   * from a cookie built from the values; otherwise the factory's levels algorithm runs with
   * values[0] set to 50, which also changes the caller's array.
   */
  public void startProcessing(int filterId, float[] values, int size, boolean needPreview, final ProcessingListener callback) {
    attrs = values;
    EditableImage session = PSApplication.getEditorSession();
    final Bitmap source = session.getBitmap();

    if (source == null) {
      return;
    }

    final PixelTaskListener resultListener = new PixelTaskListener() {
      private void processResult(
          ProcessingListener callback,
          int[] pixels,
          int filterId,
          float[] attrs,
          int size,
          final int width,
          final int height) {
        // The caller is told processing finished before any extra levels pass and before the layer
        // update.
        if (callback != null) {
          callback.onProcessingFinished();
        }

        int[] imageCache = pixels;

        // Simple filters only restart the fade. With a preview and maxProgress below 100, attrs[2]
        // becomes maxProgress - 50 before the levels pass, so a default value of 30 gives 80 and
        // then 30. Without a preview, the pass runs only for size 0 when needsFilter is true.
        if (FilterCategories.isSimpleFilter(filterId)) {
          if (previewBitmap != null) {
            refreshPreview();
          }
        } else if (previewBitmap != null) {
          if (maxProgress < 100) {
            attrs[2] = maxProgress - 50;
            imageCache = applyFilter(imageCache, attrs);
          }
          refreshPreview();
        } else if (size == 0 && needsFilter()) {
          imageCache = applyFilter(imageCache, attrs);
        }

        // The buffer gets the raw pixels, not the levels output, so processFilter later filters
        // from the unadjusted result.
        storeBuffer(pixels);
        updateFilteredLayer(imageCache, width, height);
      }

      @Override
      public void onError(Throwable t) {
        Logger2.logError(t, "::::Filter processing error: ");
        if (callback != null) {
          // Errors still post the finish callback so a caller waiting for it is released.
          getHandler().post(callback::onProcessingFinished);
        }
      }

      @Override
      public void onMessage(String message) {
        Logger2.log(message);
      }

      @Override
      public void onPixelsReady(final int[] pixels, final int width, final int height) {
        // Posted to the view's handler because processResult changes view state and starts the
        // fade.
        getHandler().post(() -> processResult(callback, pixels, filterId, values, size, width, height));
      }
    };

    maskId = filterId;

    // The algorithm gets a fresh array: with two values both are copied; otherwise only index 1 is
    // copied, index 2 is 50 and the rest stay 0, so {a, b, c, d, e} becomes {0, b, 50, 0, 0}.
    if (size == 0) {
      // create algo cookie
      int length = values.length;
      float[] algoCookieArgs = new float[length];
      if (length == 2) {
        algoCookieArgs[0] = values[0];
        algoCookieArgs[1] = values[1];
      } else {
        algoCookieArgs[1] = values[1];
        algoCookieArgs[2] = 50f;
      }
      // create cookie to be passed to algorithm
      MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(filterId, algoCookieArgs);

      // A preview is composed only while no buffer is stored, and maxProgress becomes the default
      // value plus 50, so a default of 20 gives 70.
      if (buffer == null && needPreview) {
        maxProgress = FilterCategories.getInstance().getFilter(filterId).getDefaultValue() + 50;
        previewBitmap = composeResultBitmap(true);
      }
      MaskAlgorithm algorithm = new MaskAlgorithm(session.getPixelsArray(), resultListener, source.getWidth(), source.getHeight(), cookie);
      algorithm.start();
    } else {
      values[0] = 50f;
      LevelsFilter algorithm = AlgorithmFactory.create(session.getPixelsArray(), resultListener, source.getWidth(), source.getHeight(), filterId, values);
      // In lite builds the levels algorithm is given an NDKBridge carrying the filter's pack key.
      if (AppConstants.LITE_VERSION) {
        PackKey encoder = EffectStore.getPackKey(filterId);
        NDKBridge bridge = new NDKBridge();
        bridge.setEncoder(encoder);
        algorithm.setBridge(bridge);
      }
      algorithm.start();
    }
  }

  public void resetBuffer() {
    buffer = null;
  }

  /**
   * Copies only when there is no buffer or the length changed, so later results of the same size
   * never replace the first one until resetBuffer.
   */
  public void storeBuffer(int[] pixels) {
    if (buffer == null || buffer.length != pixels.length) {
      buffer = new int[pixels.length];
      System.arraycopy(pixels, 0, buffer, 0, pixels.length);
    }
  }

}
