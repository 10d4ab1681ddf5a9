/*
 * Gives typed access to three sliders and six text labels under a ConstraintLayout root. Only bind
 * is provided, so the caller inflates the layout and passes in its root. bind resolves all nine
 * children in a fixed order and throws at the first one that is missing.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

public final class SlidersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * The three slider fields below come from the slider_one, slider_two and slider_three_2 ids, in
   * that order.
   */
  @NonNull
  public final EnhancedSlider sliderOne;

  @NonNull
  public final EnhancedSlider sliderTwo;

  @NonNull
  public final EnhancedSlider sliderThree;

  /**
   * The six label fields below come from the label_one_3 through label_six_4 ids, found in field
   * order after the sliders.
   */
  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelFive;

  @NonNull
  public final TextView labelSix;

  private SlidersBinding(@NonNull ConstraintLayout root, @NonNull EnhancedSlider sliderOne,
      @NonNull EnhancedSlider sliderTwo, @NonNull EnhancedSlider sliderThree,
      @NonNull TextView labelOne, @NonNull TextView labelTwo, @NonNull TextView labelThree,
      @NonNull TextView labelFour, @NonNull TextView labelFive, @NonNull TextView labelSix) {
    this.root = root;
    this.sliderOne = sliderOne;
    this.sliderTwo = sliderTwo;
    this.sliderThree = sliderThree;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SlidersBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each of the nine lookups. A break therefore leaves it at the missing
    // view, and only the first missing one is reported even if several are absent.
    missingId: {
      id = R.id.slider_one;
      // Results are assigned to EnhancedSlider and TextView; a view of another class under one of
      // these ids throws ClassCastException instead of the missing-view exception.
      EnhancedSlider sliderOne = ViewBindings.findChildViewById(rootView, id);
      if (sliderOne == null) {
        break missingId;
      }

      id = R.id.slider_two;
      EnhancedSlider sliderTwo = ViewBindings.findChildViewById(rootView, id);
      if (sliderTwo == null) {
        break missingId;
      }

      id = R.id.slider_three_2;
      EnhancedSlider sliderThree = ViewBindings.findChildViewById(rootView, id);
      if (sliderThree == null) {
        break missingId;
      }

      id = R.id.label_one_3;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.label_two_3;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.label_three_4;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.label_four_3;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.label_five_3;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = R.id.label_six_4;
      TextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of any other type throws
      // ClassCastException.
      return new SlidersBinding((ConstraintLayout) rootView, sliderOne, sliderTwo, sliderThree,
          labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix);
    }
    // getResourceName turns the saved numeric id into its resource name, so a missing sixth label
    // is reported by its label_six_4 entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
