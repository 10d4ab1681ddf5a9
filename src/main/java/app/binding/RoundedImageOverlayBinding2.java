/*
 * Binds the rounded_image_overlay layout, whose root is a RoundedFrameLayout holding an image view
 * and an overlay view. inflate creates the tree and passes it to bind. bind requires both children
 * by id, image_view first and then overlay, and throws a NullPointerException naming the first one
 * missing.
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

public final class RoundedImageOverlayBinding2 implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  /**
   * Typed as a plain View, so any view type under the overlay id is accepted. In
   * RoundedImagePairBinding5 the same id must be an AppCompatImageView.
   */
  @NonNull
  public final View overlay;

  private RoundedImageOverlayBinding2(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView image, @NonNull View overlay) {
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
  public static RoundedImageOverlayBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; addView below does, so a null parent with attachToParent true
    // throws.
    View root = inflater.inflate(R.layout.rounded_image_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedImageOverlayBinding2 bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.image_view;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // The root cast to RoundedFrameLayout comes last, so a wrong root type surfaces as
      // ClassCastException only after both children were found.
      return new RoundedImageOverlayBinding2((RoundedFrameLayout) rootView, image, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
