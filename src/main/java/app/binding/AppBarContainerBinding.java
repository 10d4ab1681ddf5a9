/*
 * Wraps the app bar container layout so callers reach its views through typed fields instead of
 * repeated ID lookups. inflate builds the view tree from the layout resource and hands the root to
 * bind. bind can also take a view inflated elsewhere: it finds each child by ID, casts it and
 * passes the results to the private constructor. The app bar, fragment container and toolbar are
 * required, and the first of them not found ends binding with a NullPointerException naming its
 * ID. The two included panels are optional: each is bound through its own binding class when
 * present and left null when absent.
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

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class AppBarContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Null when the tree has no view under R.id.top_panel1; otherwise the nested binding built from
   * that included view.
   */
  @Nullable
  public final ContainerBinding container;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Null when the tree has no view under R.id.bottom_panel1; otherwise the nested binding built
   * from that included view.
   */
  @Nullable
  public final TwoPanelBinding twoPanel;

  @NonNull
  public final Toolbar toolbar;

  private AppBarContainerBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @Nullable ContainerBinding container, @Nullable TwoPanelBinding twoPanel,
      @NonNull FragmentContainerView fragmentContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.container = container;
    this.twoPanel = twoPanel;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout parameters from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false because with true the inflater returns the parent rather than
    // the layout root, and bind must receive the layout root to cast it. Attaching is done by
    // addView instead, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.app_bar_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarContainerBinding bind(@NonNull View rootView) {
    // id holds the ID looked up last, so a missing view can be named in the exception.
    int id;
    // Each required lookup that comes back null breaks out of this block to the throw below, so
    // reaching the return means every required view was found.
    missingId: {
      View view = rootView;
      id = R.id.app_bar_2;
      AppBarLayout app_bar = (AppBarLayout) ViewBindings.findChildViewById(view, id);
      if (app_bar == null) {
        break missingId;
      }

      id = R.id.top_panel1;
      View container_include = ViewBindings.findChildViewById(view, id);
      ContainerBinding binding_container_include;
      // An absent optional panel does not break out; binding goes on with a null field.
      if (container_include != null) {
        binding_container_include = ContainerBinding.bind(container_include);
      } else {
        binding_container_include = null;
      }

      view = rootView;
      id = R.id.bottom_panel1;
      View include_two_panel = ViewBindings.findChildViewById(view, id);
      TwoPanelBinding binding_include_two_panel;
      if (include_two_panel != null) {
        binding_include_two_panel = TwoPanelBinding.bind(include_two_panel);
      } else {
        binding_include_two_panel = null;
      }

      view = rootView;
      id = R.id.fragment_container_2;
      FragmentContainerView fragment_container = (FragmentContainerView) ViewBindings.findChildViewById(view, id);
      if (fragment_container == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
      if (toolbar == null) {
        break missingId;
      }

      return new AppBarContainerBinding((ConstraintLayout) rootView, app_bar,
          binding_container_include, binding_include_two_panel, fragment_container, toolbar);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message. If
    // both R.id.app_bar_2 and R.id.toolbar were absent, only app_bar_2 is reported, because the
    // first break stops all later lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
