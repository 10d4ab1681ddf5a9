/*
 * Binds the button panel layout, rooted at a ScrollView, into fourteen typed view fields that are
 * never null once built. inflate creates the tree from the layout resource and passes its root to
 * bind. bind looks up every child by ID in a fixed sequence, casts each one to its declared widget
 * type and gives them to the private constructor. Every child here is required, so the first ID
 * not found ends binding with a NullPointerException naming that ID. The binding holds only the
 * references set once in the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonPanelBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton buttonFive;

  @NonNull
  public final AppCompatButton buttonFour;

  @NonNull
  public final AppCompatButton buttonOne;

  @NonNull
  public final AppCompatButton buttonThree;

  @NonNull
  public final AppCompatButton buttonTwo;

  /**
   * Holds the view found under R.id.frame_layout_3.
   */
  @NonNull
  public final ConstraintLayout frameLayout;

  /**
   * Holds the view found under R.id.image_button, cast to RoundedFrameLayout.
   */
  @NonNull
  public final RoundedFrameLayout imageButton;

  /**
   * Holds the view found under R.id.image_one, cast to ProgressBar.
   */
  @NonNull
  public final ProgressBar imageOne;

  /**
   * Holds the view found under R.id.image_view_2.
   */
  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final ConstraintLayout layoutOne;

  /**
   * Holds the view found under R.id.layout_three, cast to ImageButton.
   */
  @NonNull
  public final ImageButton layoutThree;

  @NonNull
  public final ConstraintLayout layoutTwo;

  @NonNull
  public final AppCompatTextView textOne;

  /**
   * Holds the view found under R.id.text_view_3.
   */
  @NonNull
  public final AppCompatTextView textView;

  /**
   * Parameters run in alphabetical field order, not in bind's lookup order. Five of them share the
   * AppCompatButton type, three share ConstraintLayout and two share AppCompatTextView. Swapping
   * two arguments of one type therefore still compiles and only shows up as the wrong widget at
   * run time.
   */
  private ButtonPanelBinding(@NonNull ScrollView rootView, @NonNull AppCompatButton buttonFive,
      @NonNull AppCompatButton buttonFour, @NonNull AppCompatButton buttonOne,
      @NonNull AppCompatButton buttonThree, @NonNull AppCompatButton buttonTwo,
      @NonNull ConstraintLayout frameLayout, @NonNull RoundedFrameLayout imageButton,
      @NonNull ProgressBar imageOne, @NonNull AppCompatImageView imageView,
      @NonNull ConstraintLayout layoutOne, @NonNull ImageButton layoutThree,
      @NonNull ConstraintLayout layoutTwo, @NonNull AppCompatTextView textOne,
      @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.buttonFive = buttonFive;
    this.buttonFour = buttonFour;
    this.buttonOne = buttonOne;
    this.buttonThree = buttonThree;
    this.buttonTwo = buttonTwo;
    this.frameLayout = frameLayout;
    this.imageButton = imageButton;
    this.imageOne = imageOne;
    this.imageView = imageView;
    this.layoutOne = layoutOne;
    this.layoutThree = layoutThree;
    this.layoutTwo = layoutTwo;
    this.textOne = textOne;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the ScrollView root that bind casts, not
    // the parent. attachToParent true relies on a non-null parent for addView.
    View root = inflater.inflate(R.layout.button_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonPanelBinding bind(@NonNull View rootView) {
    // id holds the ID looked up last, so a missing view can be named in the exception.
    int id;
    // The lookup order decides which ID is reported when several are absent. With both button_two
    // and layout_two missing, id holds R.id.button_two at the first break, so that name appears in
    // the message.
    missingId: {
      View view = rootView;
      id = R.id.button_one;
      // If a view with this ID exists but is not an AppCompatButton, the cast throws
      // ClassCastException rather than reaching the missing-ID path.
      AppCompatButton button_one = (AppCompatButton) ViewBindings.findChildViewById(view, id);
      if (button_one == null) {
        break missingId;
      }

      id = R.id.button_two;
      AppCompatButton button_two = (AppCompatButton) ViewBindings.findChildViewById(view, id);
      if (button_two == null) {
        break missingId;
      }

      id = R.id.image_one;
      ProgressBar image_one = (ProgressBar) ViewBindings.findChildViewById(view, id);
      if (image_one == null) {
        break missingId;
      }

      id = R.id.button_three;
      AppCompatButton button_three = (AppCompatButton) ViewBindings.findChildViewById(view, id);
      if (button_three == null) {
        break missingId;
      }

      id = R.id.frame_layout_3;
      ConstraintLayout frame_layout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
      if (frame_layout == null) {
        break missingId;
      }

      id = R.id.button_four;
      AppCompatButton button_four = (AppCompatButton) ViewBindings.findChildViewById(view, id);
      if (button_four == null) {
        break missingId;
      }

      id = R.id.button_five;
      AppCompatButton button_five = (AppCompatButton) ViewBindings.findChildViewById(view, id);
      if (button_five == null) {
        break missingId;
      }

      id = R.id.text_one;
      AppCompatTextView text_one = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
      if (text_one == null) {
        break missingId;
      }

      id = R.id.image_view_2;
      AppCompatImageView image_view = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
      if (image_view == null) {
        break missingId;
      }

      id = R.id.layout_three;
      ImageButton layout_three = (ImageButton) ViewBindings.findChildViewById(view, id);
      if (layout_three == null) {
        break missingId;
      }

      id = R.id.layout_one;
      ConstraintLayout layout_one = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
      if (layout_one == null) {
        break missingId;
      }

      id = R.id.image_button;
      RoundedFrameLayout image_button = (RoundedFrameLayout) ViewBindings.findChildViewById(view, id);
      if (image_button == null) {
        break missingId;
      }

      id = R.id.text_view_3;
      AppCompatTextView text_view = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
      if (text_view == null) {
        break missingId;
      }

      id = R.id.layout_two;
      ConstraintLayout layout_two = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
      if (layout_two == null) {
        break missingId;
      }

      // Arguments follow the constructor's alphabetical order, not the order in which the views
      // were found above.
      return new ButtonPanelBinding((ScrollView) rootView, button_five, button_four, button_one,
          button_three, button_two, frame_layout, image_button, image_one, image_view, layout_one,
          layout_three, layout_two, text_one, text_view);
    }
    // Reached only by a break, with id still holding the ID that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
