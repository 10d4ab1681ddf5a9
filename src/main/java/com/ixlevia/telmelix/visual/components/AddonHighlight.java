/*
 * An image view that draws a badge icon in its top-right corner over its image. init loads the
 * badge drawable and its square pixel size once; onDraw draws the image, then shifts the canvas
 * and draws the badge. When the image is a BitmapDrawable whose bitmap is null or recycled,
 * nothing at all is drawn, since Android throws when drawing a recycled bitmap.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.ixlevia.lib.R;

public class AddonHighlight extends AppCompatImageView {
  private Drawable icon;
  private int iconSize;

  public AddonHighlight(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AddonHighlight(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_new_category);
    if (icon != null) {
      iconSize = getResources().getDimensionPixelSize(R.dimen.addon_highlight_icon_size);
      // Bounds sit at the origin; onDraw moves the canvas instead of moving the bounds.
      icon.setBounds(0, 0, iconSize, iconSize);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Drawable drawable = getDrawable();
    if (drawable instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      if (bitmap == null || bitmap.isRecycled()) {
        return;
      }
    }
    super.onDraw(canvas);

    if (icon != null) {
      // The shift aligns the badge's right edge with the canvas edge: width 200 and size 48 put it
      // at x 152.
      canvas.translate(canvas.getWidth() - iconSize, 0);
      icon.draw(canvas);
    }
  }
}
