/*
 * Binds the rounded_image_pair4 layout, a RoundedConstraintLayout root holding two
 * AppCompatImageViews. inflate creates the view tree and passes the root to bind, which resolves
 * both images or throws for the first one missing. contentLayout and rootView both hold the root
 * itself.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

public final class RoundedImagePairBinding4 implements ViewBinding {

  @NonNull
  private final RoundedConstraintLayout rootView;

  /**
   * Not a child view: bind assigns the cast root here, so this is the same object getRoot returns.
   */
  @NonNull
  public final RoundedConstraintLayout contentLayout;

  @NonNull
  public final AppCompatImageView topImage;

  @NonNull
  public final AppCompatImageView bottomImage;

  private RoundedImagePairBinding4(@NonNull RoundedConstraintLayout rootView,
      @NonNull RoundedConstraintLayout contentLayout, @NonNull AppCompatImageView topImage,
      @NonNull AppCompatImageView bottomImage) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.topImage = topImage;
    this.bottomImage = bottomImage;
  }

  @Override
  @NonNull
  public RoundedConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundedImagePairBinding4 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params. The addView below attaches, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.rounded_image_pair4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedImagePairBinding4 bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type fails with ClassCastException
      // before missing children are considered.
      RoundedConstraintLayout contentLayout = (RoundedConstraintLayout) rootView;

      // topImage is found under the id imageView, and that id is what appears in the message if it
      // is missing.
      AppCompatImageView topImage = ViewBindings.findChildViewById(rootView, R.id.imageView);
      if (topImage == null) {
        id = R.id.imageView;
        break missingId;
      }

      // Checked after the top image, so it is reported only when imageView was found.
      AppCompatImageView bottomImage = ViewBindings.findChildViewById(rootView, R.id.bottomImage);
      if (bottomImage == null) {
        id = R.id.bottomImage;
        break missingId;
      }

      return new RoundedImagePairBinding4((RoundedConstraintLayout) rootView, contentLayout,
          topImage, bottomImage);
    }
    // getResourceName gives the failing id a readable form such as package:id/bottomImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
