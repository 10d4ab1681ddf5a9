/*
 * Binds the rounded item layout, rooted at a RoundedConstraintLayout, into an image field and a
 * text field. inflate builds the tree from the layout resource and calls bind. bind finds both
 * children by ID and throws a NullPointerException naming the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RoundedItemBinding implements ViewBinding {
  @NonNull
  private final RoundedConstraintLayout rootView;

  /**
   * Holds the view found under R.id.avatar_image.
   */
  @NonNull
  public final ShapeableImageView imageView;

  /**
   * Holds the view found under R.id.title_view_2.
   */
  @NonNull
  public final AppCompatTextView textView;

  private RoundedItemBinding(@NonNull RoundedConstraintLayout rootView,
      @NonNull ShapeableImageView imageView, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RoundedConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the item root that bind casts;
    // attachToParent true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.rounded_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedItemBinding bind(@NonNull View rootView) {
    // id holds the ID looked up last, so a missing view can be named in the exception.
    int id;
    // Both lookups are required; if both are absent only R.id.avatar_image is reported.
    missingId: {
      View view = rootView;
      id = R.id.avatar_image;
      ShapeableImageView imageView = (ShapeableImageView) ViewBindings.findChildViewById(view, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.title_view_2;
      AppCompatTextView textView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
      if (textView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a RoundedConstraintLayout.
      return new RoundedItemBinding((RoundedConstraintLayout) rootView, imageView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
