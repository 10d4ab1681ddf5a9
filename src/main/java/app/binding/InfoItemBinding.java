/*
 * Binds the info item layout into typed fields for an inner layout, a text view and three images.
 * inflate builds the tree from the layout resource and calls bind. bind finds each child by ID,
 * casts it and passes it to the private constructor. All five children are required, and the first
 * one not found ends binding with a NullPointerException naming its ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class InfoItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  /**
   * Holds the view found under R.id.overlay_image.
   */
  @NonNull
  public final AppCompatImageView imageOne;

  /**
   * Holds the view found under R.id.image_two_2.
   */
  @NonNull
  public final AppCompatImageView imageTwo;

  /**
   * Holds the view found under R.id.highlight, typed as ImageView.
   */
  @NonNull
  public final ImageView imageView;

  /**
   * Holds the view found under R.id.text_view_5.
   */
  @NonNull
  public final TextView textView;

  /**
   * The parameter order differs from the field declaration order: textView comes second. imageOne
   * and imageTwo share a type, so swapping them still compiles.
   */
  private InfoItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout layout,
      @NonNull TextView textView, @NonNull AppCompatImageView imageOne,
      @NonNull AppCompatImageView imageTwo, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.layout = layout;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the item's own root for bind; attaching
    // happens through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.info_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoItemBinding bind(@NonNull View rootView) {
    // id holds the ID looked up last, so a missing view can be named in the exception.
    int id;
    // Each lookup is required; the first null result breaks out with id still naming that lookup.
    missingId: {
      View view = rootView;
      id = R.id.layout;
      ConstraintLayout layout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.text_view_5;
      TextView text_view = (TextView) ViewBindings.findChildViewById(view, id);
      if (text_view == null) {
        break missingId;
      }

      id = R.id.overlay_image;
      AppCompatImageView image_one = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
      if (image_one == null) {
        break missingId;
      }

      id = R.id.image_two_2;
      AppCompatImageView image_two = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
      if (image_two == null) {
        break missingId;
      }

      id = R.id.highlight;
      ImageView image_view = (ImageView) ViewBindings.findChildViewById(view, id);
      if (image_view == null) {
        break missingId;
      }

      return new InfoItemBinding((ConstraintLayout) rootView, layout, text_view, image_one,
          image_two, image_view);
    }
    // With R.id.layout present and R.id.text_view_5 absent, the message names text_view_5.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
