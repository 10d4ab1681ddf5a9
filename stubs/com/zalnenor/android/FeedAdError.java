/*
 * Stand-in for the FeedAd SDK's (com.zalnenor.android) playback error:
 * the reason an ad could not be played.
 */
package com.zalnenor.android;

public class FeedAdError {
  public final String message;

  public FeedAdError(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    return "FeedAdError: " + message;
  }
}
