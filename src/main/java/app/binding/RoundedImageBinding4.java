/*
 * Binds a layout whose RoundedFrameLayout root holds a single ImageView. inflate inflates the
 * layout, attaches it on request and passes the root to bind. bind finds the image by id and
 * either returns the binding or throws naming the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class RoundedImageBinding4 implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final ImageView image;

  private RoundedImageBinding4(@NonNull RoundedFrameLayout rootView, @NonNull ImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundedImageBinding4 inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the parent but false returns the root itself and gives it the parent's layout
    // params. A true attachToParent with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.rounded_image4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedImageBinding4 bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      // With only one required view, a failure here always reports the image id.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root must be a RoundedFrameLayout or the cast throws ClassCastException.
      return new RoundedImageBinding4((RoundedFrameLayout) rootView, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
