/*
 * Gives typed access to the views of the app_bar_fragment layout. The inflate overloads build that
 * layout and pass its root to bind, which looks up each child by resource id. The app bar,
 * fragment container and toolbar are required. The two panels may be absent and, when present, are
 * wrapped in their own bindings. A missing required view makes bind throw a NullPointerException
 * that names its resource id, so a partly filled binding is never returned.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class AppBarFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Null when no top_panel1 view exists; otherwise the ContainerBinding built over that view.
   */
  @Nullable
  public final ContainerBinding leftPanel;

  @Nullable
  public final TwoPanelBinding rightPanel;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  private AppBarFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @Nullable ContainerBinding leftPanel, @Nullable TwoPanelBinding rightPanel,
      @NonNull FragmentContainerView fragmentContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of the parent, which is
    // what bind needs, while the parent still supplies layout params. Attaching happens by hand,
    // so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.app_bar_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A failed required lookup breaks out with id still holding the id it searched for, so the
    // message below names the first missing view.
    missingId: {
      id = R.id.app_bar_2;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // Optional panels; may be absent from this layout
      id = R.id.top_panel1;
      View leftPanel = ViewBindings.findChildViewById(rootView, id);
      ContainerBinding binding_leftPanel;
      if (leftPanel == null) {
        binding_leftPanel = null;
      } else {
        binding_leftPanel = ContainerBinding.bind(leftPanel);
      }

      id = R.id.bottom_panel1;
      View rightPanel = ViewBindings.findChildViewById(rootView, id);
      TwoPanelBinding binding_rightPanel;
      if (rightPanel == null) {
        binding_rightPanel = null;
      } else {
        binding_rightPanel = TwoPanelBinding.bind(rightPanel);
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

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new AppBarFragmentBinding((ConstraintLayout) rootView, appBar, binding_leftPanel,
          binding_rightPanel, fragmentContainer, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
