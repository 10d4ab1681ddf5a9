/*
 * Binds the image_item layout, rooted in a RoundedFrameLayout, to two required image views and one
 * overlay view that is not cast. bind looks them up in the order overlay_image, second_image_3,
 * overlay_2 and throws a NullPointerException naming the first one absent. inflate only creates
 * the tree, optionally attaches it and delegates to bind.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ImageItemBinding implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView firstImage;

  @NonNull
  public final AppCompatImageView secondImage;

  @NonNull
  public final View overlay;

  private ImageItemBinding(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView firstImage, @NonNull AppCompatImageView secondImage,
      @NonNull View overlay) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so the parent only supplies layout params; attachToParent
    // set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageItemBinding bind(@NonNull View rootView) {
    int id;
    // All three lookups share this exit; for example, a missing second_image_3 sets id to
    // R.id.second_image_3 and overlay_2 is never looked up.
    missingId: {
      AppCompatImageView firstImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.overlay_image);
      if (firstImage == null) {
        id = R.id.overlay_image;
        break missingId;
      }

      AppCompatImageView secondImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.second_image_3);
      if (secondImage == null) {
        id = R.id.second_image_3;
        break missingId;
      }

      // Stays an uncast View, so any view type with this id satisfies the check.
      View overlay = ViewBindings.findChildViewById(rootView, R.id.overlay_2);
      if (overlay == null) {
        id = R.id.overlay_2;
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a RoundedFrameLayout.
      return new ImageItemBinding((RoundedFrameLayout) rootView, firstImage, secondImage, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
