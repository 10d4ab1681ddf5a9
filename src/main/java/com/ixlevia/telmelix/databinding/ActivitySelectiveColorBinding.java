/*
 * Binds a selective-color editor layout: a bottom bar, the selective color component, content and
 * options containers, and top, middle and bottom included sub-layouts. inflate builds the layout
 * and hands it to bind. bind treats the top and middle includes as optional (null when absent) and
 * every other view as required. A missing required view makes it throw a NullPointerException with
 * that id's resource name. Found includes are wrapped by their own binding classes' bind, and
 * secondaryLayout is the root itself.
 */
package com.ixlevia.telmelix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorSelectiveColorComponent;

import app.ui.binding.ContainerBinding;
import app.binding.RecyclerPanelBinding;
import app.ui.binding.TwoPanelBinding;

public final class ActivitySelectiveColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final ContainerBinding includeTop;

  @Nullable
  public final TwoPanelBinding includeMiddle;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final EditorSelectiveColorComponent selectiveColorComponent;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Bound to the view with id fragment_container_2, which must be present.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerPanelBinding includeBottom;

  /**
   * Refers to the root view, not to a child.
   */
  @NonNull
  public final ConstraintLayout secondaryLayout;

  @NonNull
  public final FrameLayout optionsFragmentContainer;

  private ActivitySelectiveColorBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding includeTop, @Nullable TwoPanelBinding includeMiddle,
      @NonNull BottomBar bottomBar, @NonNull EditorSelectiveColorComponent selectiveColorComponent,
      @NonNull ConstraintLayout contentLayout, @NonNull View divider,
      @NonNull RecyclerPanelBinding includeBottom, @NonNull ConstraintLayout secondaryLayout,
      @NonNull FrameLayout optionsFragmentContainer) {
    this.rootView = rootView;
    this.includeTop = includeTop;
    this.includeMiddle = includeMiddle;
    this.bottomBar = bottomBar;
    this.selectiveColorComponent = selectiveColorComponent;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.includeBottom = includeBottom;
    this.secondaryLayout = secondaryLayout;
    this.optionsFragmentContainer = optionsFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectiveColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflate: the root gets no container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectiveColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.selective_color_editor, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectiveColorBinding bind(@NonNull View rootView) {
    // On a missing required view, id holds that view's id.
    int id;
    missingId: {
      // Optional include; null when absent from the layout.
      id = R.id.top_panel1;
      ContainerBinding includeTop;
      View includeTop1 = ViewBindings.findChildViewById(rootView, id);
      if (includeTop1 != null) {
        includeTop = ContainerBinding.bind(includeTop1);
      } else {
        includeTop = null;
      }

      // Optional include; null when absent from the layout.
      id = R.id.bottom_panel1;
      TwoPanelBinding includeMiddle;
      View includeMiddle1 = ViewBindings.findChildViewById(rootView, id);
      if (includeMiddle1 != null) {
        includeMiddle = TwoPanelBinding.bind(includeMiddle1);
      } else {
        includeMiddle = null;
      }

      // The optional includes never break, so the first id that can reach the throw is bottom_bar.
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.operations_component;
      // The generic lookup result is assigned to EditorSelectiveColorComponent, so a view of
      // another type under this id fails with ClassCastException at this line.
      EditorSelectiveColorComponent selectiveColorComponent =
          ViewBindings.findChildViewById(rootView, id);
      if (selectiveColorComponent == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      // Looked up as a plain View so its absence can be reported by id before the nested binding
      // is built.
      View includeBottom = ViewBindings.findChildViewById(rootView, id);
      if (includeBottom == null) {
        break missingId;
      }
      RecyclerPanelBinding binding_includeBottom = RecyclerPanelBinding.bind(includeBottom);

      // Checked before the root cast below, so a missing frame_layout_2 is reported even when the
      // root has the wrong type.
      id = R.id.frame_layout_2;
      FrameLayout optionsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsFragmentContainer == null) {
        break missingId;
      }

      // The root view itself.
      ConstraintLayout secondaryLayout = (ConstraintLayout) rootView;

      // secondaryLayout and the root argument are the same object, produced by the same cast of
      // rootView.
      return new ActivitySelectiveColorBinding((ConstraintLayout) rootView, includeTop, includeMiddle,
          bottomBar, selectiveColorComponent, contentLayout, divider, binding_includeBottom,
          secondaryLayout, optionsFragmentContainer);
    }
    // For example, if everything through viewrecycler_panel is found but frame_layout_2 is absent,
    // id holds R.id.frame_layout_2 and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
