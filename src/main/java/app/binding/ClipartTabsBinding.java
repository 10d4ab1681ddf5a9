/*
 * Holds typed references to a tab strip and a ViewPager2 found under a LinearLayout root, so
 * callers use fields instead of repeated findViewById calls. There is no inflate method, so the
 * layout is inflated elsewhere and its root is handed to bind, which either returns a binding with
 * every field set or throws.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.ixlevia.telmelix.visual.components.ClipartSwipeyTabs;

public final class ClipartTabsBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClipartSwipeyTabs tabs;

  @NonNull
  public final ViewPager2 pager;

  private ClipartTabsBinding(@NonNull LinearLayout rootView, @NonNull ClipartSwipeyTabs tabs,
      @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.tabs = tabs;
    this.pager = pager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClipartTabsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    // Breaking out of this labeled block skips the return, so control reaches the throw below only
    // with id set to the first view not found. Tabs is checked before pager, so if both are
    // missing only tabs is named.
    missingId: {
      ClipartSwipeyTabs tabs = ViewBindings.findChildViewById(rootView, R.id.tabs);
      if (tabs == null) {
        id = R.id.tabs;
        break missingId;
      }

      ViewPager2 pager = ViewBindings.findChildViewById(rootView, R.id.pager);
      if (pager == null) {
        id = R.id.pager;
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout, even when
      // both children were found.
      return new ClipartTabsBinding((LinearLayout) rootView, tabs, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
