/*
 * Stand-in for the FeedAd SDK's (com.zalnenor.android) standalone ad playback listener:
 * what the ad's view reports while it is shown.
 */
package com.zalnenor.android;

public interface StandaloneAdPlaybackListener {
  void onOpened();

  void onPlacementComplete();

  void onSkipped();

  void onError(FeedAdError error);
}
