/*
 * View binding for the constraint item layout: inflate creates the layout and passes its root to
 * bind, which finds the image, overlay and title views in that order and wraps them with the root
 * RoundedConstraintLayout. The first view not found stops binding with a NullPointerException
 * naming its resource.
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

import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;


public final class ConstraintItemBinding implements ViewBinding {
  @NonNull
  private final RoundedConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final View overlayView;

  @NonNull
  public final TextView titleText;

  private ConstraintItemBinding(@NonNull RoundedConstraintLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull View overlayView,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.overlayView = overlayView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RoundedConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the layout root is returned; a true attachToParent then adds
    // it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.constraint_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it holds the ID of the missing view.
    missingId: {
      id = R.id.image;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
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

      // Binding fails with ClassCastException if the root is not a RoundedConstraintLayout.
      return new ConstraintItemBinding((RoundedConstraintLayout) rootView, imageView, overlayView,
          titleText);
    }
    // Resolves the missing ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
