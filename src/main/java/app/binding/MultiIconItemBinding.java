/*
 * Inflates a multi-icon item layout and binds a shapeable image, three icon views and a title on a
 * rounded constraint layout root. bind checks the five children in the same order as the fields,
 * placing the title between the second and third icons. It throws an exception naming the first
 * missing id and casts the root on success.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

public final class MultiIconItemBinding implements ViewBinding {
  @NonNull
  private final RoundedConstraintLayout root;

  /**
   * Looked up by id avatar_image, not by a name matching this field.
   */
  @NonNull
  public final ShapeableImageView imageView;

  /**
   * Looked up by first_image_2, while the others use second_icon and third_image; the ids follow
   * no shared pattern, so check each one against the layout.
   */
  @NonNull
  public final AppCompatImageView firstIcon;

  @NonNull
  public final AppCompatImageView secondIcon;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatImageView thirdIcon;

  private MultiIconItemBinding(@NonNull RoundedConstraintLayout root,
      @NonNull ShapeableImageView imageView, @NonNull AppCompatImageView firstIcon,
      @NonNull AppCompatImageView secondIcon, @NonNull AppCompatTextView titleView,
      @NonNull AppCompatImageView thirdIcon) {
    this.root = root;
    this.imageView = imageView;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.titleView = titleView;
    this.thirdIcon = thirdIcon;
  }

  @Override
  @NonNull
  public RoundedConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static MultiIconItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching returns the item root itself, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.multi_icon_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, else NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiIconItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avatar_image;
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.first_image_2;
      AppCompatImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.second_icon;
      AppCompatImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.title_view_5;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.third_image;
      AppCompatImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      // The arguments follow lookup order; titleView's type differs from the icons, so misplacing
      // it fails to compile, but swapping two icon arguments would compile silently.
      return new MultiIconItemBinding((RoundedConstraintLayout) rootView, imageView, firstIcon,
          secondIcon, titleView, thirdIcon);
    }
    // Reached only through a break, with id naming the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
