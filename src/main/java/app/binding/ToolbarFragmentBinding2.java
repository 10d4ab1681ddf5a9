/*
 * Binds the toolbar_fragment2 layout: inflate builds the tree and passes its root to bind. bind
 * looks up an app bar, two optional panel includes, a fragment container and a toolbar, in that
 * order. The panels stay null when absent. The other three are required, and the first one missing
 * makes bind throw with its resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class ToolbarFragmentBinding2 implements ViewBinding {
  private final ConstraintLayout root;

  public final AppBarLayout appBar;

  /**
   * Null when the layout has no top_panel1 view, so check it before use.
   */
  public final ContainerBinding topPanel;

  /**
   * Null when the layout has no bottom_panel1 view.
   */
  public final TwoPanelBinding bottomPanel;

  public final FragmentContainerView fragmentContainer;

  public final Toolbar toolbar;

  private ToolbarFragmentBinding2(ConstraintLayout root, AppBarLayout appBar,
      ContainerBinding topPanel, TwoPanelBinding bottomPanel,
      FragmentContainerView fragmentContainer, Toolbar toolbar) {
    this.root = root;
    this.appBar = appBar;
    this.topPanel = topPanel;
    this.bottomPanel = bottomPanel;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static ToolbarFragmentBinding2 inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToolbarFragmentBinding2 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the layout root. If attachToParent is true,
    // addView attaches it afterwards, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_fragment2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToolbarFragmentBinding2 bind(View rootView) {
    int id;
    missingId: {
      // The app bar is checked first, so it is the one reported when it is missing along with
      // later views.
      id = R.id.app_bar_2;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.top_panel1;
      ContainerBinding topPanel;
      View topPanel_;
      topPanel_ = ViewBindings.findChildViewById(rootView, id);
      // A missing panel is allowed. A panel that is present is wrapped in its nested binding,
      // which may itself throw on missing children.
      if (topPanel_ == null) {
        topPanel = null;
      } else {
        topPanel = ContainerBinding.bind(topPanel_);
      }

      id = R.id.bottom_panel1;
      TwoPanelBinding bottomPanel;
      View bottomPanel_;
      bottomPanel_ = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel_ == null) {
        bottomPanel = null;
      } else {
        bottomPanel = TwoPanelBinding.bind(bottomPanel_);
      }

      id = R.id.fragment_container_2;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ToolbarFragmentBinding2((ConstraintLayout) rootView, appBar, topPanel, bottomPanel,
          fragmentContainer, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
