/*
 * Stand-in for the FeedAd SDK's (com.zalnenor.android) orientation helper:
 * a full-screen ad keeps the orientation it was opened in, and the screen's earlier
 * request is put back when it closes.
 */
package com.zalnenor.android.min;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public final class OrientationHelper {
  private OrientationHelper() {}

  /** Locks the activity to its current orientation; returns the orientation it requested before. */
  public static int lockOrientation(Activity activity) {
    final int previous = activity.getRequestedOrientation();
    final boolean landscape = activity.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE;
    activity.setRequestedOrientation(landscape
        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    return previous;
  }

  public static void restoreOrientation(Activity activity, int orientation) {
    activity.setRequestedOrientation(orientation);
  }
}
