/*
 * inflate builds the rounded_image3 layout and passes its root to bind. bind resolves the two
 * children by id in order and throws naming the first one that is absent. The root must be a
 * RoundedFrameLayout, or the final cast fails.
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

/**
 * Typed holder for a RoundedFrameLayout root with an image child and a selection overlay child, both
 * required.
 */
public final class RoundedImageBinding3 implements ViewBinding {
  private final RoundedFrameLayout root;

  public final AppCompatImageView imageView;

  /**
   * Typed as plain View, so a view of any class with the overlay id satisfies the lookup.
   */
  public final View selectionOverlay;

  private RoundedImageBinding3(RoundedFrameLayout root, AppCompatImageView imageView, View selectionOverlay) {
    this.root = root;
    this.imageView = imageView;
    this.selectionOverlay = selectionOverlay;
  }

  @Override
  public RoundedFrameLayout getRoot() {
    return root;
  }

  public static RoundedImageBinding3 inflate(LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  public static RoundedImageBinding3 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached. Attachment, if requested, happens through addView below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.rounded_image3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RoundedImageBinding3 bind(View rootView) {
    int id;
    missingId: {
      id = R.id.overlay_image;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.overlay;
      View selectionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (selectionOverlay == null) {
        break missingId;
      }

      return new RoundedImageBinding3((RoundedFrameLayout) rootView, imageView, selectionOverlay);
    }
    // Turns the numeric id of the missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
