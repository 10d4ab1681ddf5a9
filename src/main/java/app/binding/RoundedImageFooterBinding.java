/*
 * Binds an image and a footer view inside a RoundedFrameLayout root, using the
 * rounded_image_footer layout. inflate creates the tree and hands its root to bind, which requires
 * both ids and names the first missing one in a NullPointerException.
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

public final class RoundedImageFooterBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final RoundedFrameLayout root;

  @NonNull
  public final AppCompatImageView image;

  /**
   * Kept as a plain View taken from the overlay id, so bind applies no cast to it.
   */
  @NonNull
  public final View footer;

  private RoundedImageFooterBinding(@NonNull RoundedFrameLayout root,
      @NonNull AppCompatImageView image, @NonNull View footer) {
    this.root = root;
    this.image = image;
    this.footer = footer;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static RoundedImageFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so bind receives the layout root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.rounded_image_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedImageFooterBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      // The image is checked first, so if both ids are absent the message names overlay_image.
      id = R.id.overlay_image;
      AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.overlay;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RoundedFrameLayout.
      return new RoundedImageFooterBinding((RoundedFrameLayout) rootView, image, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
