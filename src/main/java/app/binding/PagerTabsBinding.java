/*
 * Binds the pager_tabs layout, rooted in a ConstraintLayout, to two buttons, a LinearLayoutCompat
 * of tabs, a RecyclerView and a ViewPager2. The one-argument inflate delegates with no parent.
 * Both inflate paths end in bind, which checks the five children in declaration order and throws a
 * NullPointerException with the resource name of the first one missing. A returned instance
 * therefore holds a non-null reference in each public field.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ironsource.sdk.mediation.R;

import androidx.viewbinding.ViewBinding;

public final class PagerTabsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final LinearLayoutCompat tabsLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ViewPager2 pager;

  private PagerTabsBinding(@NonNull ConstraintLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull LinearLayoutCompat tabsLayout,
      @NonNull RecyclerView recyclerView, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.tabsLayout = tabsLayout;
    this.recyclerView = recyclerView;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerTabsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root gets no parent layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so a parent only supplies layout params; addView below requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pager_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerTabsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup sets id and breaks to the shared throw after this block; success returns
    // from inside it.
    missingId: {
      Button firstButton = (Button) ViewBindings.findChildViewById(rootView, R.id.first_button);
      if (firstButton == null) {
        id = R.id.first_button;
        break missingId;
      }

      Button secondButton = (Button) ViewBindings.findChildViewById(rootView, R.id.second_button);
      if (secondButton == null) {
        id = R.id.second_button;
        break missingId;
      }

      LinearLayoutCompat tabsLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.tabs_layout);
      if (tabsLayout == null) {
        id = R.id.tabs_layout;
        break missingId;
      }

      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recycler_view);
      if (recyclerView == null) {
        id = R.id.recycler_view;
        break missingId;
      }

      // Checked last; for example, if the other four children are found but pager is not, id
      // becomes R.id.pager and the message names that resource.
      ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(rootView, R.id.pager);
      if (pager == null) {
        id = R.id.pager;
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a ConstraintLayout.
      return new PagerTabsBinding((ConstraintLayout) rootView, firstButton, secondButton, tabsLayout,
          recyclerView, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
