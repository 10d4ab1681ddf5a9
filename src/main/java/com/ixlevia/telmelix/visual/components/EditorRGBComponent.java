/*
 * A photo view for an RGB adjustment limited by a brush mask. startProcessing feeds slider values
 * to a PreviewScheduler with algorithm id -3, which passes its output to updatePixels; onResult
 * posts results to the handler before updating pixels, and messages and errors are ignored.
 * getCookie saves the undo history, the scheduler's params, the mask transform relative to the
 * base scale and image size, the inversion and the mask alpha.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;

import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

import java.util.Vector;

import processing.PreviewScheduler;
import processing.ProgressCallback;

public class EditorRGBComponent extends MainOperationsPhotoView implements ProgressCallback {
  private PreviewScheduler<float[]> processor;
  /**
   * A no-argument Handler is bound to the looper of the thread that builds the view, so onResult's
   * posts run there.
   */
  private Handler handler = new Handler();

  public EditorRGBComponent(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public EditorRGBComponent(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onMessage(String message) {
    // do nothing
  }

  @Override
  public void onError(Throwable error) {
    // do nothing
  }

  /**
   * Undoes the path's transform with offsets stored as fractions of the image size: x 0.1 on a
   * 1000 px image is 100 px, and with scale 2 the point 300 maps to 100 before flipping around the
   * image center. Clearing the mask bitmap first leaves only the last path.
   */
  @Override
  protected void drawMaskPath(ColorSplashPath cp, Path lastPath, Paint paint) {
    float scale = cp.getScale();
    float x = cp.getX() * imageWidth;
    float y = cp.getY() * imageHeight;
    boolean hFlip = cp.isFlipHorizontal();
    boolean vFlip = cp.isFlipVertical();
    maskCanvas.save();
    maskCanvas.scale(hFlip ? -1 : 1, vFlip ? -1 : 1, imageWidth >> 1, imageHeight >> 1);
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

  public Object getCookie() {
    final Vector<Object> history = new Vector<>(getUndoHistory());
    // processor is null until startProcessing has run; the cookie then carries no params.
    MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(history, -3, selectedMask,
        processor == null ? null : processor.getParams());

    // Stored relative values are read back by a restore: offset 200 on an 800 px image becomes
    // 0.25, and scale is divided by baseScale.
    cookie.setScale(transform.scale / baseScale);
    cookie.setOffsetX(transform.offsetX / imageWidth);
    cookie.setOffsetY(transform.offsetY / imageHeight);

    cookie.setFlipHorizontal(transform.flipHorizontal);
    cookie.setFlipVertical(transform.flipVertical);
    cookie.setMaskInverted(maskInverted);
    // The mask paint's alpha, 0 to 255, is saved so the mask's opacity is restored with the rest.
    cookie.setMaskAlpha(maskPaint.getAlpha());

    return cookie;
  }

  private void deliverResult(int[] pixels, int width, int height) {
    updatePixels(pixels, width, height);
  }

  @Override
  public void onResult(final int[] pixels, final int width, final int height) {
    handler.post(() -> deliverResult(pixels, width, height));
  }

  /**
   * The scheduler is built on the first call and reused; each call hands it the latest values.
   */
  public void startProcessing(float[] attrs) {
    if (processor == null) {
      processor = new PreviewScheduler<>(this::updatePixels, -3);
    }
    processor.process(attrs);
  }

  public void cancelProcessing() {
    if (processor != null) {
      processor.stop();
    }
  }
}
