/*
 * A round image button with a label beneath it, built from the circle_colored_button layout. Both
 * constructors call initAttributes, which reads the image, tint, label text and ripple colour from
 * the CircleColoredButton styleable attributes.
 */
package com.ixlevia.telmelix.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.ThemeUtils;

public class CircleColoredButton extends ConstraintLayout {

  public CircleColoredButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs, 0);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    View.inflate(context, R.layout.circle_colored_button, this);

    AppCompatImageView imageView = findViewById(R.id.image_view);
    TextView textView = findViewById(R.id.text_view);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleColoredButton, defStyleAttr, 0);
    // Indexes 0 to 3 follow the attribute order in R.styleable.CircleColoredButton: image, tint,
    // text, ripple colour.
    int imageId = typedArray.getResourceId(0, 0);
    imageView.setImageResource(imageId);
    int tint = typedArray.getResourceId(1, 0);
    // A tint id of 0 means none was given, so the image keeps its own colours.
    if (tint > 0) {
      ImageViewCompat.setImageTintList(imageView, getResources().getColorStateList(tint));
    }
    int rippleColor = typedArray.getColor(3, 0);
    // The ripple drawable is built from the attribute colour (0 when absent) and the shared
    // R.color.ripple.
    ViewCompat.setBackground(imageView, ThemeUtils.createRippleDrawable(rippleColor, getResources().getColor(R.color.ripple)));
    int textId = typedArray.getResourceId(2, 0);
    textView.setText(textId);
    // Recycled only after the last read; the TypedArray must not be used after this.
    typedArray.recycle();
  }

  public CircleColoredButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs, defStyleAttr);
  }
}
