/*
 * Binds the rounded_image_pair3 layout: inflate builds the tree, and bind finds two required image
 * children by id. bind throws with the resource name of the first one missing, and otherwise
 * stores both with the RoundedFrameLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class RoundedImagePairBinding3 implements ViewBinding {
  private final RoundedFrameLayout root;

  public final AppCompatImageView imageView;

  /**
   * Must be an AppCompatImageView, so a view of another class with the overlay id throws
   * ClassCastException at the lookup.
   */
  public final AppCompatImageView selectionOverlay;

  private RoundedImagePairBinding3(RoundedFrameLayout root, AppCompatImageView imageView,
      AppCompatImageView selectionOverlay) {
    this.root = root;
    this.imageView = imageView;
    this.selectionOverlay = selectionOverlay;
  }

  @Override
  public RoundedFrameLayout getRoot() {
    return root;
  }

  /**
   * Only the three-argument form exists here, so callers pass parent and the attach flag
   * explicitly. attachToParent true with a null parent throws at addView.
   */
  public static RoundedImagePairBinding3 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.rounded_image_pair3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RoundedImagePairBinding3 bind(View rootView) {
    int id;
    missingId: {
      id = R.id.overlay_image;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.overlay;
      AppCompatImageView selectionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (selectionOverlay == null) {
        break missingId;
      }

      // The root cast runs only after both children are found.
      return new RoundedImagePairBinding3((RoundedFrameLayout) rootView, imageView, selectionOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
