package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

import java.util.Vector;

public class EditorFilterComponent extends BaseFilterComponent {

  @Override
  protected void drawMaskPath(ColorSplashPath p, Path translatedPath, Paint maskPaint) {
    float maskScale = p.getStaticMaskScale();
    float tx = p.getStaticMaskOffsetX() * maskWidth;
    float ty = p.getStaticMaskOffsetY() * maskHeight;
    boolean flipH = p.isStaticMaskFlipH();
    boolean flipV = p.isStaticMaskFlipV();

    maskCanvas.save();
    maskCanvas.scale(flipH ? -1f : 1f, flipV ? -1f : 1f, maskWidth >> 1, maskHeight >> 1);
    maskCanvas.translate(-tx / maskScale, -ty / maskScale);
    maskCanvas.scale(1f / maskScale, 1f / maskScale);
    maskBitmap.eraseColor(0);
    maskCanvas.drawPath(translatedPath, maskPaint);
    maskCanvas.restore();
  }

  /** Its mask is a static one (the post-process screen sets its id, inversion and flips): strokes go into it. */
  @Override
  protected boolean isStaticMaskSupported() {
    return true;
  }

  /** A finished stroke is drawn into the static mask, taken back through the mask's place, scale and flips as the hub's photo view does. */
  @Override
  protected void applyStroke() {
    if (strokePath.isEmpty()) return;
    float[] values = new float[9];
    staticMaskMatrix.getValues(values);
    float sx = Math.abs(values[Matrix.MSCALE_X]);
    float sy = Math.abs(values[Matrix.MSCALE_Y]);
    staticMaskCanvas.save();
    staticMaskCanvas.scale(maskTransform.flipH ? -1f : 1f, maskTransform.flipV ? -1f : 1f, staticMaskCanvas.getWidth() >> 1, staticMaskCanvas.getHeight() >> 1);
    staticMaskCanvas.translate(-maskTransform.offsetX / sx, -maskTransform.offsetY / sy);
    staticMaskCanvas.scale(1f / sx, 1f / sy);
    staticMaskCanvas.drawPath(strokePath, brush.getPathPaint());
    staticMaskCanvas.restore();
  }

  /**
   * filterId and filterParams go into the cookie. Mask scale is divided by baseScale, offsets are
   * fractions of the mask size, and no opacity is recorded.
   */
  public Object getCookie() {
    @SuppressWarnings("unchecked")
    Vector<ColorSplashPath> splashHistory = new Vector<>(getUndoHistory());

    MaskAlgorithmCookie maskCookie = new MaskAlgorithmCookie(splashHistory, filterId, staticMaskId, filterParams);
    maskCookie.setMaskScale(maskTransform.scale / baseScale);
    maskCookie.setOffsetX(maskTransform.offsetX / maskWidth);
    maskCookie.setOffsetY(maskTransform.offsetY / maskHeight);
    maskCookie.setFlipV(maskTransform.flipV);
    maskCookie.setFlipH(maskTransform.flipH);
    maskCookie.setMaskInverted(isStaticMaskInverted());

    return maskCookie;
  }

  /**
   * The bitmap is kept by reference. A null bitmap throws at getWidth. fitFilterLayer must run
   * before updateFilterMatrices, because the matrix is built from the fitted filter transform.
   */
  public void setFilteredLayerBitmap(Bitmap bitmap) {
    filterBitmap = bitmap;

    fitFilterLayer(bitmap.getWidth(), bitmap.getHeight());

    updateFilterMatrices();
    modified = true;
    invalidate();
  }

  public EditorFilterComponent(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public EditorFilterComponent(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
