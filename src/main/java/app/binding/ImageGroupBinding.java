/*
 * Binds a ConstraintLayout holding a constraint Group and five AppCompatImageViews, resolving the
 * Group first and then the images in order one to five. A returned binding has every field set; if
 * any id is absent, bind throws a NullPointerException naming that id. There is no inflate method,
 * so the view must be inflated elsewhere.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class ImageGroupBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group is a helper that applies visibility to the views it references; which
   * views those are is not set by this class.
   */
  public final Group group;

  public final AppCompatImageView imageOne;

  public final AppCompatImageView imageTwo;

  public final AppCompatImageView imageThree;

  public final AppCompatImageView imageFour;

  public final AppCompatImageView imageFive;

  private ImageGroupBinding(ConstraintLayout rootView, Group group,
      AppCompatImageView imageOne, AppCompatImageView imageTwo,
      AppCompatImageView imageThree, AppCompatImageView imageFour,
      AppCompatImageView imageFive) {
    this.rootView = rootView;
    this.group = group;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.imageThree = imageThree;
    this.imageFour = imageFour;
    this.imageFive = imageFive;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ImageGroupBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.group;
      Group group = ViewBindings.findChildViewById(view, id);
      if (group == null) {
        break missingId;
      }

      // Image lookups run only after the Group was found, so a layout missing both the Group and
      // an image reports the Group's id.
      id = R.id.image_one_2;
      AppCompatImageView imageOne = ViewBindings.findChildViewById(view, id);
      if (imageOne == null) {
        break missingId;
      }

      id = R.id.image_two;
      AppCompatImageView imageTwo = ViewBindings.findChildViewById(view, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = R.id.image_three;
      AppCompatImageView imageThree = ViewBindings.findChildViewById(view, id);
      if (imageThree == null) {
        break missingId;
      }

      id = R.id.image_four;
      AppCompatImageView imageFour = ViewBindings.findChildViewById(view, id);
      if (imageFour == null) {
        break missingId;
      }

      id = R.id.image_five;
      AppCompatImageView imageFive = ViewBindings.findChildViewById(view, id);
      if (imageFive == null) {
        break missingId;
      }

      // The root itself is cast, not searched, so it must be a ConstraintLayout or this line
      // throws ClassCastException.
      return new ImageGroupBinding((ConstraintLayout) view, group, imageOne, imageTwo, imageThree,
          imageFour, imageFive);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
