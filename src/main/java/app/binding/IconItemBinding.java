/*
 * Inflates an icon item layout and binds its shapeable image, its icon and its title view, all on
 * a rounded constraint layout root. bind checks the three children in order and throws an
 * exception naming the first missing id. On success it casts the root to RoundedConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

public final class IconItemBinding implements ViewBinding {
  /**
   * Exposed through getRoot; its type fixes what root view bind can accept without a
   * ClassCastException.
   */
  @NonNull
  private final RoundedConstraintLayout root;

  @NonNull
  public final ShapeableImageView iconImage;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final AppCompatTextView titleView;

  private IconItemBinding(@NonNull RoundedConstraintLayout root,
      @NonNull ShapeableImageView iconImage, @NonNull AppCompatImageView iconView,
      @NonNull AppCompatTextView titleView) {
    this.root = root;
    this.iconImage = iconImage;
    this.iconView = iconView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RoundedConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static IconItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is attached by hand below when requested.
    View root = inflater.inflate(R.layout.icon_item, parent, false);
    if (attachToParent) {
      // A null parent here, with attachToParent true, throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icon_image;
      ShapeableImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.icon_view;
      AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // The title is looked up by title_view_2, not by an id matching the field name, so check the
      // layout by this id.
      id = R.id.title_view_2;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a RoundedConstraintLayout.
      return new IconItemBinding((RoundedConstraintLayout) rootView, iconImage, iconView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
