/*
 * Binds the dual_image layout, whose root is a RoundedFrameLayout, to two required image views.
 * bind looks up overlay_image first and then second_image, and throws a NullPointerException with
 * the resource name of the first one missing. inflate only creates the view tree and delegates to
 * bind. The container field and getRoot return the same root object.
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

public final class DualImageBinding implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView firstImage;

  @NonNull
  public final AppCompatImageView secondImage;

  @NonNull
  public final RoundedFrameLayout container;

  private DualImageBinding(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView firstImage, @NonNull AppCompatImageView secondImage,
      @NonNull RoundedFrameLayout container) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.container = container;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so the parent only supplies layout params; addView then
    // attaches it on request, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dual_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A view found under this id but of another type fails the cast with a ClassCastException,
      // not the missing-view error.
      AppCompatImageView firstImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.overlay_image);
      if (firstImage == null) {
        id = R.id.overlay_image;
        break missingId;
      }

      AppCompatImageView secondImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.second_image);
      if (secondImage == null) {
        id = R.id.second_image;
        break missingId;
      }

      // container is the root cast a second time, not a separate child.
      RoundedFrameLayout container = (RoundedFrameLayout) rootView;

      return new DualImageBinding((RoundedFrameLayout) rootView, firstImage, secondImage, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
