/*
 * View binding for the highlight item layout: inflate creates the layout and passes its root to
 * bind, which looks up the image, highlight, overlay and title views in that order and wraps them
 * with the root RoundedFrameLayout. If any lookup returns null, binding stops there and throws a
 * NullPointerException carrying that view's resource name, so later views are never searched.
 */
package bindings;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.components.HighlightView;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;


public final class HighlightItemBinding implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final HighlightView highlightView;

  @NonNull
  public final View overlayView;

  @NonNull
  public final TextView titleText;

  private HighlightItemBinding(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull HighlightView highlightView,
      @NonNull View overlayView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.highlightView = highlightView;
    this.overlayView = overlayView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HighlightItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the root itself comes back; when attachToParent is
    // true it is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.highlight_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HighlightItemBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup means a break leaves it pointing at the view that was not
    // found.
    missingId: {
      id = R.id.image;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.highlight;
      HighlightView highlightView = ViewBindings.findChildViewById(rootView, id);
      if (highlightView == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to RoundedFrameLayout, so any other root type throws ClassCastException.
      return new HighlightItemBinding((RoundedFrameLayout) rootView, imageView, highlightView,
          overlayView, titleText);
    }
    // The numeric ID is turned into its resource name so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
