/*
 * Binds a LinearLayout root holding a custom tab strip and a ViewPager2 and gives typed access to
 * both; bind is the only entry point, requires both ids, and reports the first absent one by
 * resource name in a NullPointerException.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.ClipartSwipeyTabs;

public final class ClipartTabsBinding2 implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ClipartSwipeyTabs tabs;

  @NonNull
  public final ViewPager2 pager;

  private ClipartTabsBinding2(@NonNull LinearLayout root, @NonNull ClipartSwipeyTabs tabs,
      @NonNull ViewPager2 pager) {
    this.root = root;
    this.tabs = tabs;
    this.pager = pager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ClipartTabsBinding2 bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      // tabs is checked before pager, so when both are missing the message names tabs.
      id = R.id.tabs;
      ClipartSwipeyTabs tabs = (ClipartSwipeyTabs) ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a LinearLayout, which is what
      // lets getRoot return that type.
      return new ClipartTabsBinding2((LinearLayout) rootView, tabs, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
