/*
 * Holds ten child views of a LinearLayout-rooted screen: two image-text items, a lock image, a
 * settings layout, an overlay, a zoomable photo view, a progress bar, a recycler view, an overlay
 * layout and a transparent background view. Only bind creates an instance, from an existing tree.
 * Every child is required, and the first one missing stops binding with a NullPointerException
 * naming its ID.
 */
package com.ixlevia.telmelix.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.ImageTextView;
import com.ixlevia.telmelix.visual.components.TransparentBackgroundView;

public final class FragmentSolteRiaMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from the ID first_item, as enhanceMask is from second_item; bind is where each field is
   * paired with its ID.
   */
  @NonNull
  public final ImageTextView previewButton;

  @NonNull
  public final ImageTextView enhanceMask;

  @NonNull
  public final AppCompatImageView enhanceMaskLock;

  /**
   * Typed as ConstraintLayout and found under info_layout; a view of another type there throws
   * ClassCastException in bind.
   */
  @NonNull
  public final ConstraintLayout settingsButton;

  /**
   * Found under divider_view and kept as a plain View, so any view class is accepted.
   */
  @NonNull
  public final View overlay;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout overlayLayout;

  @NonNull
  public final TransparentBackgroundView transparentBackground;

  private FragmentSolteRiaMainBinding(@NonNull LinearLayout rootView, @NonNull ImageTextView previewButton,
      @NonNull ImageTextView enhanceMask, @NonNull AppCompatImageView enhanceMaskLock,
      @NonNull ConstraintLayout settingsButton, @NonNull View overlay,
      @NonNull PhotoView photoView, @NonNull ProgressBar progress,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout overlayLayout,
      @NonNull TransparentBackgroundView transparentBackground) {
    this.rootView = rootView;
    this.previewButton = previewButton;
    this.enhanceMask = enhanceMask;
    this.enhanceMaskLock = enhanceMaskLock;
    this.settingsButton = settingsButton;
    this.overlay = overlay;
    this.photoView = photoView;
    this.progress = progress;
    this.recyclerView = recyclerView;
    this.overlayLayout = overlayLayout;
    this.transparentBackground = transparentBackground;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Works only on a tree the caller has already inflated; this class creates no views.
   */
  @NonNull
  public static FragmentSolteRiaMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ten lookups run in a fixed order, each setting id first, so when several views are
      // missing only the earliest in this sequence is named.
      id = R.id.first_item;
      ImageTextView previewButton = ViewBindings.findChildViewById(rootView, id);
      if (previewButton == null) {
        break missingId;
      }

      id = R.id.second_item;
      ImageTextView enhanceMask = ViewBindings.findChildViewById(rootView, id);
      if (enhanceMask == null) {
        break missingId;
      }

      id = R.id.enhance_mask_lock;
      AppCompatImageView enhanceMaskLock = ViewBindings.findChildViewById(rootView, id);
      if (enhanceMaskLock == null) {
        break missingId;
      }

      id = R.id.info_layout;
      ConstraintLayout settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.image_view_4;
      // Each lookup result is cast to its local variable's type on assignment, so a PhotoView must
      // sit under image_view_4.
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.overlay_layout;
      ConstraintLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = R.id.transparent_background;
      TransparentBackgroundView transparentBackground = ViewBindings.findChildViewById(rootView, id);
      if (transparentBackground == null) {
        break missingId;
      }

      // Reached only when all ten children exist; the root must be a LinearLayout for this cast.
      return new FragmentSolteRiaMainBinding((LinearLayout) rootView, previewButton, enhanceMask, enhanceMaskLock,
          settingsButton, overlay, photoView, progress, recyclerView, overlayLayout,
          transparentBackground);
    }
    // getResourceName maps the failing integer id to its resource name, for example one ending in
    // id/transparent_background if only the last check fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
