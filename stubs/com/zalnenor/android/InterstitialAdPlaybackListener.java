/*
 * Stand-in for the FeedAd SDK's (com.zalnenor.android) interstitial playback listener:
 * the standalone ad's events, and the user's closing the interstitial.
 */
package com.zalnenor.android;

public interface InterstitialAdPlaybackListener extends StandaloneAdPlaybackListener {
  void onCanceled();
}
