/*
 * A row that pairs a text label with an icon, inflated from a layout into this LinearLayout. The
 * row itself never takes clicks or focus; click listeners and the screen location both go to the
 * icon. startFadeAnimation runs a given view animation on the icon and fades the label's alpha
 * with the same duration and start offset, so the two appear together.
 */
package com.ixlevia.telmelix.visual.components;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.R;

public class ActionsMenuButton extends LinearLayout {
  private TextView text;
  private ImageView image;

  public ActionsMenuButton(Context context) {
    super(context);
    init();
  }

  public ActionsMenuButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public ActionsMenuButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Inflates the row layout and looks up the label and icon; every setter below dereferences these
   * fields, so each constructor calls this first.
   */
  private void init() {
    inflate(getContext(), R.layout.action_menu_button, this);
    text = (TextView) findViewById(R.id.action_button_text);
    this.image = (ImageView) findViewById(R.id.action_button_image);

    setGravity(Gravity.END);

    // The row stays inert so only the icon, which gets the listener in setOnClickListener, reacts
    // to taps.
    setClickable(false);
    setFocusable(false);
    setFocusableInTouchMode(false);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void startFadeAnimation(Animation animation, boolean show) {
    this.image.startAnimation(animation);

    // The label first jumps to the far end of the fade: showing starts at 0 and animates to 1,
    // hiding starts at 1 and animates to 0.
    this.text.setAlpha(show ? 0 : 1);

    ObjectAnimator anim =
        ObjectAnimator.ofFloat(this.text, "alpha", show ? 1 : 0);
    // Timing is copied from the icon's animation, so a start offset of 37 ms on the icon delays
    // the label by 37 ms as well.
    anim.setDuration(animation.getDuration());
    anim.setStartDelay(animation.getStartOffset());
    anim.start();
  }

  /**
   * Reports the icon's position rather than the row's, so callers that place things by this
   * location line up with the icon.
   */
  @Override
  public void getLocationOnScreen(int[] location) {
    image.getLocationOnScreen(location);
  }

  public void setImageResource(int resId) {
    this.image.setImageResource(resId);
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    this.image.setOnClickListener(l);
  }

  public void setTextResource(String text) {
    this.text.setText(text);
  }

  public void setTextResource(int resId) {
    this.text.setText(resId);
  }
}
