package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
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

  @Override
  protected void applyStroke() {
    drawMaskLayers(staticMaskBitmap, staticMaskCanvas, null, strokePath, brush);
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
