/*
 * Binds the icon_title_item layout, rooted in a RoundedLinearLayout, to four required children: a
 * ConstraintLayout container, a shapeable avatar image, an icon and a title. inflate builds the
 * tree and hands it to bind. bind looks up the children in a fixed order, stops at the first one
 * missing and reports its resource name in a NullPointerException. Here container is a child found
 * by id, not the root.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedLinearLayout;

import androidx.viewbinding.ViewBinding;

public final class IconTitleItemBinding implements ViewBinding {
  @NonNull
  private final RoundedLinearLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ShapeableImageView avatarImage;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final TextView titleView;

  private IconTitleItemBinding(@NonNull RoundedLinearLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ShapeableImageView avatarImage,
      @NonNull AppCompatImageView iconView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.container = container;
    this.avatarImage = avatarImage;
    this.iconView = iconView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RoundedLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconTitleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params; the root is attached below, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.icon_title_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconTitleItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup stores its id and breaks to the shared throw; the success path returns
    // from inside the block.
    missingId: {
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.container);
      if (container == null) {
        id = R.id.container;
        break missingId;
      }

      // Example: with container found but avatar_image missing, id is set to R.id.avatar_image and
      // the icon and title lookups are skipped.
      ShapeableImageView avatarImage = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.avatar_image);
      if (avatarImage == null) {
        id = R.id.avatar_image;
        break missingId;
      }

      AppCompatImageView iconView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.icon_view);
      if (iconView == null) {
        id = R.id.icon_view;
        break missingId;
      }

      // The cast is to plain TextView, so any TextView subclass under this id is accepted.
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, R.id.title_view);
      if (titleView == null) {
        id = R.id.title_view;
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a RoundedLinearLayout.
      return new IconTitleItemBinding((RoundedLinearLayout) rootView, container, avatarImage,
          iconView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
