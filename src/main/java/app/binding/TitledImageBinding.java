/*
 * Gives typed access to an image and a title text under a rounded ConstraintLayout root. inflate
 * builds the layout and passes its root to bind. bind finds both children in order and throws at
 * the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

public final class TitledImageBinding implements ViewBinding {
  @NonNull
  private final RoundedConstraintLayout root;

  @NonNull
  public final ShapeableImageView imageView;

  @NonNull
  public final TextView titleText;

  private TitledImageBinding(@NonNull RoundedConstraintLayout root,
      @NonNull ShapeableImageView imageView, @NonNull TextView titleText) {
    this.root = root;
    this.imageView = imageView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RoundedConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static TitledImageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, and the view is added by hand below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.titled_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitledImageBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it at the missing view. If both children are
    // absent, only the avatar image is reported.
    missingId: {
      id = R.id.avatar_image;
      // The image must be a ShapeableImageView; a plain ImageView under this id throws
      // ClassCastException.
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a RoundedConstraintLayout, or this cast throws ClassCastException.
      return new TitledImageBinding((RoundedConstraintLayout) rootView, imageView, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
