/*
 * Inflates or binds the full_editor layout around a RadialBlurView and exposes its children along
 * with two nested bindings. bind leaves topBar and toolbar null when top_panel1 or bottom_panel1
 * is absent. Every later id is required, and a missing one throws a NullPointerException naming
 * it. The included viewrecycler_panel is bound through RecyclerPanelBinding, and the root
 * ConstraintLayout is exposed both through getRoot() and as overlayLayout.
 */
package com.ixlevia.telmelix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.RadialBlurView;

import app.binding.RecyclerPanelBinding;
import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class ActivityRadialBlurBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  /**
   * Null when the layout has no top_panel1 view; callers must check before use.
   */
  public final ContainerBinding topBar;

  /**
   * Null when bottom_panel1 is absent; otherwise a TwoPanelBinding over that included view.
   */
  public final TwoPanelBinding toolbar;

  public final BottomBar bottomBar;

  public final ConstraintLayout contentLayout;

  public final View dividerView;

  public final RadialBlurView mainImage;

  public final RecyclerPanelBinding bottomControls;

  public final FrameLayout optionsFragmentContainer;

  /**
   * Same object as rootView, taken from the root by cast rather than by lookup.
   */
  public final ConstraintLayout overlayLayout;

  private ActivityRadialBlurBinding(ConstraintLayout rootView, ContainerBinding topBar,
      TwoPanelBinding toolbar, BottomBar bottomBar,
      ConstraintLayout contentLayout, View dividerView,
      RadialBlurView mainImage, RecyclerPanelBinding bottomControls,
      FrameLayout optionsFragmentContainer, ConstraintLayout overlayLayout) {
    this.rootView = rootView;
    this.topBar = topBar;
    this.toolbar = toolbar;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.dividerView = dividerView;
    this.mainImage = mainImage;
    this.bottomControls = bottomControls;
    this.optionsFragmentContainer = optionsFragmentContainer;
    this.overlayLayout = overlayLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityRadialBlurBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityRadialBlurBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent can only provide layout params; when attaching is requested,
    // addView runs before bind, so a failing bind leaves the view in parent.
    View root = inflater.inflate(R.layout.full_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityRadialBlurBinding bind(View view) {
    int id;
    missingId: {
      // Top bar and toolbar are optional in this layout.
      id = R.id.top_panel1;
      View topBar = ViewBindings.findChildViewById(view, id);
      ContainerBinding binding_topBar;
      if (topBar == null) {
        binding_topBar = null;
      } else {
        binding_topBar = ContainerBinding.bind(topBar);
      }

      id = R.id.bottom_panel1;
      View toolbar = ViewBindings.findChildViewById(view, id);
      TwoPanelBinding binding_toolbar;
      if (toolbar == null) {
        binding_toolbar = null;
      } else {
        binding_toolbar = TwoPanelBinding.bind(toolbar);
      }

      // From here on every lookup is required; the ids set for the two optional panels are
      // overwritten before any break, so they never appear in the exception.
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(view, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.content_layout;
      // Unlike overlayLayout, contentLayout is a separate child found under content_layout and
      // must be a ConstraintLayout.
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      View dividerView = ViewBindings.findChildViewById(view, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.operations_component;
      RadialBlurView mainImage = ViewBindings.findChildViewById(view, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      // Only the presence of the included panel is checked here; an error from its inner lookups
      // carries the inner id, not the id held in this method.
      View bottomControls = ViewBindings.findChildViewById(view, id);
      if (bottomControls == null) {
        break missingId;
      }
      // RecyclerPanelBinding.bind can throw for ids missing inside the included layout.
      RecyclerPanelBinding binding_bottomControls = RecyclerPanelBinding.bind(bottomControls);

      id = R.id.frame_layout_2;
      FrameLayout optionsFragmentContainer = ViewBindings.findChildViewById(view, id);
      if (optionsFragmentContainer == null) {
        break missingId;
      }

      ConstraintLayout overlayLayout = (ConstraintLayout) view;

      return new ActivityRadialBlurBinding((ConstraintLayout) view, binding_topBar, binding_toolbar,
          bottomBar, contentLayout, dividerView, mainImage, binding_bottomControls, optionsFragmentContainer,
          overlayLayout);
    }
    // A missing required child arrives here with id holding its identifier; failures inside the
    // nested binder propagate from its call and never reach this line.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
