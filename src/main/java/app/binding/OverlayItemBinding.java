/*
 * Inflates or binds overlay_item, a FrameLayout root with an AppCompatImageView and a plain View
 * child. inflate always inflates without attaching and calls bind on the result. When
 * attachToParent is true it adds the root to parent first, which needs a non-null parent. bind
 * fails with a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class OverlayItemBinding implements ViewBinding {

  private final FrameLayout rootView;

  public final AppCompatImageView imageView;

  /**
   * Held only as a View found under the overlay id; no more specific type is required of it.
   */
  public final View dividerView;

  private OverlayItemBinding(FrameLayout rootView,
      AppCompatImageView imageView, View dividerView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.dividerView = dividerView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static OverlayItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Only one inflate overload exists here, so callers always pass parent and the attach flag
    // explicitly.
    View root = inflater.inflate(R.layout.overlay_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OverlayItemBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.overlay_image;
      AppCompatImageView imageView = ViewBindings.findChildViewById(view, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.overlay;
      View dividerView = ViewBindings.findChildViewById(view, id);
      if (dividerView == null) {
        break missingId;
      }

      return new OverlayItemBinding((FrameLayout) view, imageView, dividerView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
