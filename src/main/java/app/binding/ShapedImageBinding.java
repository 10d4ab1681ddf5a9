/*
 * Binds a FrameLayout root holding a RoundedConstraintLayout, a ShapeableImageView and a plain
 * overlay View. inflate inflates the layout, attaches it on request and calls bind. bind looks up
 * the three views in order and either returns the binding or throws, naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

public final class ShapedImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RoundedConstraintLayout roundedLayout;

  @NonNull
  public final ShapeableImageView image;

  /**
   * Typed as plain View, so any view with the overlay_3 id satisfies the lookup.
   */
  @NonNull
  public final View overlay;

  private ShapedImageBinding(@NonNull FrameLayout rootView,
      @NonNull RoundedConstraintLayout roundedLayout, @NonNull ShapeableImageView image,
      @NonNull View overlay) {
    this.rootView = rootView;
    this.roundedLayout = roundedLayout;
    this.image = image;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShapedImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the root itself with the parent's layout params. A true
    // attachToParent with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.shaped_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShapedImageBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      // The lookup order decides the error: with the layout and the image both absent, only the
      // layout id is reported.
      id = R.id.layout;
      RoundedConstraintLayout roundedLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundedLayout == null) {
        break missingId;
      }

      // The image comes from the overlay_image id, while the overlay field comes from overlay_3.
      id = R.id.overlay_image;
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.overlay_3;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // The root must be a FrameLayout or the cast throws ClassCastException.
      return new ShapedImageBinding((FrameLayout) rootView, roundedLayout, image, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
