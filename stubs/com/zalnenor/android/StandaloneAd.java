/*
 * Stand-in for the FeedAd SDK's (com.zalnenor.android) standalone ad.
 * No ad server is reached: the ad is the view handed in by the code that requests it, and
 * it reports itself opened to the screen's listener once that view is on screen.
 */
package com.zalnenor.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class StandaloneAd {
  private final View creative;

  public StandaloneAd(View creative) {
    this.creative = creative;
  }

  public View createStandaloneAdView(Context context, final StandaloneAdPlaybackListener listener) {
    if (creative.getParent() instanceof ViewGroup) {
      ((ViewGroup) creative.getParent()).removeView(creative);
    }
    creative.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        listener.onOpened();
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
      }
    });
    return creative;
  }
}
