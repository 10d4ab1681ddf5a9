/*
 * Gives typed access to an image and an overlay view inside a RoundedFrameLayout root, using the
 * rounded_image_overlay layout. bind requires both ids, throws on the first one it cannot find,
 * and reports that id's resource name. inflate feeds bind with a freshly inflated root.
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

public final class RoundedImageOverlayBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final RoundedFrameLayout root;

  @NonNull
  public final AppCompatImageView image;

  /**
   * Any view type is accepted under the overlay id because no cast is applied.
   */
  @NonNull
  public final View overlay;

  private RoundedImageOverlayBinding(@NonNull RoundedFrameLayout root,
      @NonNull AppCompatImageView image, @NonNull View overlay) {
    this.root = root;
    this.image = image;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static RoundedImageOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root for bind; attaching by hand
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.rounded_image_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedImageOverlayBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      // Looked up before the overlay, so this id is the one reported when both are missing.
      id = R.id.overlay_image;
      AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // The root cast decides getRoot's type and throws ClassCastException for any other root
      // class.
      return new RoundedImageOverlayBinding((RoundedFrameLayout) rootView, image, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
