/*
 * Holds one process-wide tracker, created on first getInstance, that ranks VisibleItems by their
 * visible area percentage. Its consumer calls onBecomeMainView on every non-null item it receives.
 */
package com.zalnenor.android.min;

import java.util.Objects;

public final class ViewabilityTracker {

  public static ViewabilityTracker instance = null;

  public static ViewabilityTracker getInstance() {
    if (instance == null) {
      instance = new ViewabilityTracker();
    }
    return instance;
  }

  public final SortedQueue<Float, VisibleItem> visibleAreaTracker;

  public ViewabilityTracker() {
    // The reversed comparator sorts larger visible percentages first; 0.9 ranks before 0.4.
    visibleAreaTracker = new SortedQueue<>(
        VisibleItem::getVisibleAreaPercentage,
        (aFloat, t1) -> t1.compareTo(aFloat)
    );

    visibleAreaTracker.addConsumer(visibleItem -> {
      // the tag is evaluated but the result is not used
      Objects.toString(visibleItem == null ? "null" : visibleItem.getTag());

      // Null items are skipped.
      if (visibleItem != null) {
        visibleItem.onBecomeMainView();
      }
    });
  }

}
