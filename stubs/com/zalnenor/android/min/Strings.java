/*
 * Stand-in for the FeedAd SDK's (com.zalnenor.android) string helper.
 */
package com.zalnenor.android.min;

public final class Strings {
  private Strings() {}

  public static StringBuilder builder(String start) {
    return new StringBuilder(start);
  }
}
