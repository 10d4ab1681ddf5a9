/*
 * Keeps an expanded flag and an integer hint for one view, and saves both to a Bundle and restores
 * them from one. The view arrives as a MaskCookieCloneable and is cast to View. A restore that
 * finds the flag set passes the view to its parent's j method, but only when that parent is a
 * CoordinatorLayout.
 */
package expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExpandableHelper {

  private final View view;

  private boolean expanded = false;

  private int expandedComponentIdHint = 0;

  /**
   * The argument must also be a View, or the cast throws ClassCastException.
   */
  public ExpandableHelper(MaskCookieCloneable view) {
    this.view = (View) view;
  }

  private void notifyParentCoordinator() {
    ViewParent viewParent = view.getParent();
    if (viewParent instanceof CoordinatorLayout) {
      CoordinatorLayout parentCoordinator = (CoordinatorLayout) viewParent;
      parentCoordinator.j(view);
    }
  }

  public int getExpandedComponentIdHint() {
    return expandedComponentIdHint;
  }

  public boolean isExpanded() {
    return expanded;
  }

  /**
   * The bundle must be non-null. Missing keys fall back to false and 0, so an empty bundle leaves
   * the helper collapsed with hint 0 and calls no parent.
   */
  public void onRestoreInstanceState(Bundle bundle) {
    expanded = bundle.getBoolean("expanded", false);
    expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
    if (expanded) {
      notifyParentCoordinator();
    }
  }

  public Bundle onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putBoolean("expanded", expanded);
    bundle.putInt("expandedComponentIdHint", expandedComponentIdHint);
    return bundle;
  }

  public void setExpandedComponentIdHint(int expandedComponentIdHint) {
    this.expandedComponentIdHint = expandedComponentIdHint;
  }
}
