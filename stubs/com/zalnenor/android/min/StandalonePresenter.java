/*
 * Stand-in for the FeedAd SDK's (com.zalnenor.android) standalone ad presenter, which the first
 * commit lacks. A presenter is registered in presenters under the request ID that the interstitial
 * screen (core.InterstitialAdActivity) is started with (its "requestId" extra); the screen shows
 * the presenter's ad and reports to the presenter's listener. Once the screen is dismissed the
 * request is over and the presenter leaves the registry.
 */
package com.zalnenor.android.min;

import android.app.Activity;

import com.zalnenor.android.InterstitialAdPlaybackListener;
import com.zalnenor.android.StandaloneAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class StandalonePresenter<A extends StandaloneAd> {
  public static final Map<String, StandalonePresenter<?>> presenters = new HashMap<>();
  public static final Map<String, WeakReference<Activity>> activities = new HashMap<>();

  private final String requestId;
  private final A ad;
  private final InterstitialAdPlaybackListener playbackListener;
  private final boolean cancelable;

  public StandalonePresenter(String requestId, A ad, InterstitialAdPlaybackListener playbackListener,
                             boolean cancelable) {
    this.requestId = requestId;
    this.ad = ad;
    this.playbackListener = playbackListener;
    this.cancelable = cancelable;
  }

  public A getAd() {
    return ad;
  }

  public InterstitialAdPlaybackListener getPlaybackListener() {
    return playbackListener;
  }

  public boolean isCancelable() {
    return cancelable;
  }

  public void onDismissed(boolean canceled) {
    presenters.remove(requestId);
  }
}
