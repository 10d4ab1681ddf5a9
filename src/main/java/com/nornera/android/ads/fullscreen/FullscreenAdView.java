/*
 * Displays a full-screen ad and passes each event from the content loader on to a replaceable
 * interstitial listener, while tying a viewability tracker to the ad's lifecycle. loadAd hands the
 * loader a callback object. That object asks the tracker to prepare the ad, starts tracking once
 * the ad has loaded and forwards the other events unchanged. destroy stops tracking before the
 * base view is torn down.
 */
package com.nornera.android.ads.fullscreen;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdContentLoader;
import com.nornera.android.ads.models.Ad;
import com.nornera.android.ads.private_.ViewabilityTracker;

public class FullscreenAdView extends AdContentView
{

  /**
   * Starts as an anonymous listener that overrides nothing, so the load callbacks can call it
   * before setAdListener has been used.
   */
  private InterstitialAdViewListener listener = new InterstitialAdViewListener()
  {
  };
  protected ViewabilityTracker viewabilityTracker;

  public FullscreenAdView(Context context)
  {
    super(context);

    setBackgroundResource(R.color.ilm_black_translucent);
    setCloseEnabled(true);

    viewabilityTracker = new ViewabilityTracker();
  }

  @Override public void destroy()
  {
    viewabilityTracker.stopTracking();
    super.destroy();
  }

  protected InterstitialAdViewListener getInterstitialAdViewListener()
  {
    return listener;
  }

  protected ViewabilityTracker getViewabilityTracker()
  {
    return viewabilityTracker;
  }

  public void setAdListener(InterstitialAdViewListener adListener)
  {
    this.listener = adListener;
  }

  /**
   * The load callbacks read this field each time they run, so a tracker swapped in after loadAd is
   * the one used for prepare and startTracking.
   */
  protected void setViewabilityTracker(ViewabilityTracker viewabilityTracker)
  {
    this.viewabilityTracker = viewabilityTracker;
  }

  public void loadAd(Ad ad)
  {
    loadFrom(ad, new AdContentLoader.LoadListener()
    {
      @Override public void onLeftApplication()
      {
        listener.onAdLeftApplication(FullscreenAdView.this);
      }

      @Override public boolean onPrepare(Ad ad)
      {
        // The loader gets back the tracker's boolean result from prepare for this ad.
        return viewabilityTracker.prepare(ad);
      }

      @Override public void onCompleted()
      {
        listener.onAdCompleted();
      }

      @Override public void onLoaded(Ad ad)
      {
        // Tracking starts before the listener hears onAdLoaded.
        viewabilityTracker.startTracking(ad, FullscreenAdView.this);
        listener.onAdLoaded(FullscreenAdView.this);
      }

      @Override public void onClosed()
      {
        listener.onAdClosed(FullscreenAdView.this);
      }

      @Override public void onError(AdError error)
      {
        listener.onAdError(FullscreenAdView.this, error);
      }
    });
  }
}
