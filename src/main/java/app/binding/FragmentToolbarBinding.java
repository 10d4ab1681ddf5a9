/*
 * Binds the views of the fragment_toolbar layout: an app bar, a fragment container, a toolbar and
 * two optional included panels wrapped in their own binding classes. inflate creates the layout
 * and hands its root to bind. bind resolves the required views by id and throws on the first one
 * missing. The included panels are looked up without failing. When present, their view is passed
 * to the nested binding's bind; otherwise the field stays null, so callers must check them before
 * use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Null when the layout has no top_panel1 view; otherwise built by ContainerBinding.bind from
   * that view.
   */
  @Nullable
  public final ContainerBinding includedPanel;

  /**
   * Null when no bottom_panel1 view exists; otherwise built by TwoPanelBinding.bind from that
   * view.
   */
  @Nullable
  public final TwoPanelBinding includedControls;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  private FragmentToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @Nullable ContainerBinding includedPanel, @Nullable TwoPanelBinding includedControls,
      @NonNull FragmentContainerView fragmentContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.includedPanel = includedPanel;
    this.includedControls = includedControls;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from its XML layout attributes
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and adds the view by hand afterwards. Supplying parent
    // still lets the root's XML layout params be built for that parent. If attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolbarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      AppBarLayout appBar;
      id = R.id.app_bar;
      appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      View includedPanel;
      id = R.id.top_panel1;
      includedPanel = ViewBindings.findChildViewById(rootView, id);
      // Optional include: a null lookup leaves the field null instead of breaking out. A present
      // view goes to ContainerBinding.bind, which can throw its own missing-view error for views
      // inside the panel.
      ContainerBinding includedPanel_;
      if (includedPanel == null) {
        includedPanel_ = null;
      }
      else {
        includedPanel_ = ContainerBinding.bind(includedPanel);
      }
      View includedControls;
      // id is overwritten here without a break. This is harmless, because the next required lookup
      // resets id before it can be reported.
      id = R.id.bottom_panel1;
      includedControls = ViewBindings.findChildViewById(rootView, id);
      TwoPanelBinding includedControls_;
      if (includedControls == null) {
        includedControls_ = null;
      }
      else {
        includedControls_ = TwoPanelBinding.bind(includedControls);
      }
      FragmentContainerView fragmentContainer;
      id = R.id.fragment_container;
      fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      Toolbar toolbar;
      id = R.id.toolbar;
      toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentToolbarBinding((ConstraintLayout) rootView, appBar, includedPanel_,
          includedControls_, fragmentContainer, toolbar);
    }
    // Only a required view reaches this point: app_bar, fragment_container or toolbar, whichever
    // failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
