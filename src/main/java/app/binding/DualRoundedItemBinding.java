/*
 * Binds an item layout made of two rounded panels, each with a shaped image and a text, plus one
 * more view held in the divider field. inflate creates the layout from resources and hands it to
 * bind. bind looks up all seven children in order and throws a NullPointerException naming the
 * first missing id. The resulting object exposes each child as a public final field and returns
 * the ConstraintLayout root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

public final class DualRoundedItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final RoundedConstraintLayout firstRoundedLayout;

  @NonNull
  public final ShapeableImageView firstImage;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final RoundedConstraintLayout secondRoundedLayout;

  @NonNull
  public final ShapeableImageView secondImage;

  @NonNull
  public final TextView secondText;

  private DualRoundedItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull RoundedConstraintLayout firstRoundedLayout, @NonNull ShapeableImageView firstImage,
      @NonNull TextView firstText, @NonNull RoundedConstraintLayout secondRoundedLayout,
      @NonNull ShapeableImageView secondImage, @NonNull TextView secondText) {
    this.rootView = rootView;
    this.divider = divider;
    this.firstRoundedLayout = firstRoundedLayout;
    this.firstImage = firstImage;
    this.firstText = firstText;
    this.secondRoundedLayout = secondRoundedLayout;
    this.secondImage = secondImage;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualRoundedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false while still passing parent lets the parent supply layout
    // params without adding the view; attaching is done explicitly below.
    View root = inflater.inflate(R.layout.dual_rounded_item, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualRoundedItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The divider field is bound to the view with id icon_view.
      id = R.id.icon_view;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.first_rounded_layout;
      RoundedConstraintLayout firstRoundedLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstRoundedLayout == null) {
        break missingId;
      }

      id = R.id.first_image;
      ShapeableImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.second_rounded_layout;
      RoundedConstraintLayout secondRoundedLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondRoundedLayout == null) {
        break missingId;
      }

      id = R.id.second_image_2;
      ShapeableImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // The root cast happens only after all seven lookups succeed.
      return new DualRoundedItemBinding((ConstraintLayout) rootView, divider, firstRoundedLayout,
          firstImage, firstText, secondRoundedLayout, secondImage, secondText);
    }
    // For example, if first_text is absent, the three earlier lookups have passed and id equals
    // R.id.first_text, whose resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
