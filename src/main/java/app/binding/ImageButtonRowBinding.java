/*
 * Wraps an already inflated ConstraintLayout that holds eight image buttons and a barrier. There
 * is no inflate method here, so the root must come from elsewhere and be passed to bind. bind
 * looks up the nine children in order, each one required, and the first one missing ends the call
 * with an exception naming its resource. Otherwise it stores all references once in the private
 * constructor.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class ImageButtonRowBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final AppCompatImageButton buttonOne;

  public final AppCompatImageButton buttonTwo;

  public final AppCompatImageButton buttonThree;

  public final AppCompatImageButton buttonFour;

  public final AppCompatImageButton buttonFive;

  public final AppCompatImageButton buttonSix;

  public final AppCompatImageButton buttonSeven;

  public final AppCompatImageButton buttonEight;

  /**
   * A ConstraintLayout helper view, bound and required just like the buttons.
   */
  public final Barrier barrier;

  private ImageButtonRowBinding(ConstraintLayout root, AppCompatImageButton buttonOne,
      AppCompatImageButton buttonTwo, AppCompatImageButton buttonThree,
      AppCompatImageButton buttonFour, AppCompatImageButton buttonFive,
      AppCompatImageButton buttonSix, AppCompatImageButton buttonSeven,
      AppCompatImageButton buttonEight, Barrier barrier) {
    this.root = root;
    this.buttonOne = buttonOne;
    this.buttonTwo = buttonTwo;
    this.buttonThree = buttonThree;
    this.buttonFour = buttonFour;
    this.buttonFive = buttonFive;
    this.buttonSix = buttonSix;
    this.buttonSeven = buttonSeven;
    this.buttonEight = buttonEight;
    this.barrier = barrier;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * If the root is not a ViewGroup, no child can be found, so the first lookup yields null and the
   * call throws naming button_one_2.
   */
  public static ImageButtonRowBinding bind(View rootView) {
    int id;
    // Each break below skips the constructor call and leaves id set to the view that was not
    // found.
    missingId: {
      id = R.id.button_one_2;
      // A view with this id but another class throws ClassCastException at the assignment instead
      // of reaching the missing-id throw.
      AppCompatImageButton buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = R.id.button_two_2;
      AppCompatImageButton buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.button_three_2;
      AppCompatImageButton buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = R.id.button_four_2;
      AppCompatImageButton buttonFour = ViewBindings.findChildViewById(rootView, id);
      if (buttonFour == null) {
        break missingId;
      }

      id = R.id.button_five_2;
      AppCompatImageButton buttonFive = ViewBindings.findChildViewById(rootView, id);
      if (buttonFive == null) {
        break missingId;
      }

      id = R.id.button_six;
      AppCompatImageButton buttonSix = ViewBindings.findChildViewById(rootView, id);
      if (buttonSix == null) {
        break missingId;
      }

      id = R.id.button_seven;
      AppCompatImageButton buttonSeven = ViewBindings.findChildViewById(rootView, id);
      if (buttonSeven == null) {
        break missingId;
      }

      id = R.id.button_eight;
      AppCompatImageButton buttonEight = ViewBindings.findChildViewById(rootView, id);
      if (buttonEight == null) {
        break missingId;
      }

      id = R.id.barrier_3;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // The root is cast last, so a wrong root class is reported only after every child was found.
      return new ImageButtonRowBinding((ConstraintLayout) rootView, buttonOne, buttonTwo,
          buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight, barrier);
    }
    // getResourceName gives the full resource name of the id and throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
