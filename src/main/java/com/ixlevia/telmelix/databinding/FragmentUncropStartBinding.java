/*
 * Binds the uncrop start screen's already inflated layout, exposing a bordered transparent
 * background view, an uncrop button, footer and content frames, an image view and a recycler view.
 * There is only bind here. It requires all six children and returns a holder over the
 * ConstraintLayout root, or throws naming the first child it could not find.
 */
package com.ixlevia.telmelix.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BorderedTransparentBackgroundView;

public final class FragmentUncropStartBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final BorderedTransparentBackgroundView canvas;

  public final AppCompatButton uncropButton;

  /**
   * footerLayout and frameLayout are both FrameLayouts. footerLayout comes from R.id.footer_layout
   * and frameLayout from R.id.content_frame, so only the ids tell them apart.
   */
  public final FrameLayout footerLayout;

  public final FrameLayout frameLayout;

  public final AppCompatImageView imageView;

  public final RecyclerView recyclerView;

  private FragmentUncropStartBinding(ConstraintLayout rootView,
      BorderedTransparentBackgroundView canvas,
      AppCompatButton uncropButton, FrameLayout footerLayout,
      AppCompatImageView imageView, RecyclerView recyclerView,
      FrameLayout frameLayout) {
    this.rootView = rootView;
    this.canvas = canvas;
    this.uncropButton = uncropButton;
    this.footerLayout = footerLayout;
    this.imageView = imageView;
    this.recyclerView = recyclerView;
    this.frameLayout = frameLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentUncropStartBinding bind(View rootView) {
    int id;
    // Children are searched in a fixed order. The first absent one stops the search with id still
    // set to it, and later children are never checked.
    missingId: {
      id = R.id.bordered_background;
      BorderedTransparentBackgroundView canvas = ViewBindings.findChildViewById(rootView, id);
      if (canvas == null) {
        break missingId;
      }

      id = R.id.button_3;
      AppCompatButton uncropButton = ViewBindings.findChildViewById(rootView, id);
      if (uncropButton == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      FrameLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.operations_component;
      // The image view is looked up under R.id.operations_component. The implicit cast throws
      // ClassCastException if that id holds another view type.
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // footerLayout and frameLayout share a type, so swapping them in this call would compile but
      // bind each field to the other frame.
      return new FragmentUncropStartBinding((ConstraintLayout) rootView, canvas, uncropButton,
          footerLayout, imageView, recyclerView, frameLayout);
    }
    // Example: if button_3 is missing, the background was found, id equals R.id.button_3, and the
    // message ends with that entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
