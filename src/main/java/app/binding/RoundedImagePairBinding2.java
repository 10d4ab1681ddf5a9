/*
 * Holds two image views inside a RoundedFrameLayout root. inflate creates the tree and bind finds
 * both images, throwing a NullPointerException that names whichever required ID is missing first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class RoundedImagePairBinding2 implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView firstImage;

  @NonNull
  public final AppCompatImageView secondImage;

  private RoundedImagePairBinding2(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView firstImage, @NonNull AppCompatImageView secondImage) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Always inflates detached so layout params come from parent, then adds the root itself only
   * when attachToParent is true. In that case parent must be non-null.
   */
  @NonNull
  public static RoundedImagePairBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.rounded_image_pair2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedImagePairBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.overlay_image;
      AppCompatImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      // The view with ID overlay is stored as secondImage and must be an AppCompatImageView, or
      // the assignment throws ClassCastException.
      id = R.id.overlay;
      AppCompatImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      // Reached only when both images exist; the root must be a RoundedFrameLayout for the cast to
      // succeed.
      return new RoundedImagePairBinding2((RoundedFrameLayout) rootView, firstImage, secondImage);
    }
    // id still holds the failing lookup, for example overlay when only the second image is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
