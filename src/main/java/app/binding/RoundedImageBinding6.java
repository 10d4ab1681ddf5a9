package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The root is a RoundedFrameLayout. Image, mask and overlay are all required.
 */
public final class RoundedImageBinding6 implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final AppCompatImageView mask;

  @NonNull
  public final View overlay;

  private RoundedImageBinding6(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView image, @NonNull AppCompatImageView mask, @NonNull View overlay) {
    this.rootView = rootView;
    this.image = image;
    this.mask = mask;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundedImageBinding6 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false takes layout params from parent while keeping the
    // inflated view as the root handed to bind.
    View root = inflater.inflate(R.layout.rounded_image6, parent, false);
    // Attaching by hand keeps bind working on the inflated root. With attachToParent true, parent
    // must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedImageBinding6 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.overlay_image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.mask;
      AppCompatImageView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // The cast runs after all three lookups, so a wrong root type shows as ClassCastException.
      return new RoundedImageBinding6((RoundedFrameLayout) rootView, image, mask, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
