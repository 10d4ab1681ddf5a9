/*
 * Binds the rounded_image_pair layout: a RoundedFrameLayout root with two AppCompatImageView
 * children under the image_view and overlay ids. inflate builds the tree and delegates to bind.
 * bind requires both children and throws a NullPointerException with the resource name of the
 * first one not found.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class RoundedImagePairBinding5 implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  /**
   * Here the overlay must be an AppCompatImageView. The generic lookup is cast on assignment, so a
   * different view type under the overlay id fails with ClassCastException.
   */
  @NonNull
  public final AppCompatImageView overlay;

  private RoundedImagePairBinding5(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView image, @NonNull AppCompatImageView overlay) {
    this.rootView = rootView;
    this.image = image;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundedImagePairBinding5 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.rounded_image_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedImagePairBinding5 bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.image_view;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.overlay;
      AppCompatImageView overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // Example: with image_view present and overlay absent, the break leaves id at R.id.overlay,
      // and the message ends with that resource's name.
      return new RoundedImagePairBinding5((RoundedFrameLayout) rootView, image, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
