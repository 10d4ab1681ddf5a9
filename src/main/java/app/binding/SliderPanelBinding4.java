/*
 * Binds a ConstraintLayout root holding three sliders and six text labels, for callers that
 * already have the inflated view, since no inflate method exists here. bind looks up all nine ids
 * as required views in a fixed order: the three sliders first, then the labels. The first id that
 * cannot be found ends the lookup, later views are not searched, and its resource name is thrown
 * in a NullPointerException.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

public final class SliderPanelBinding4 implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final EnhancedSlider sliderFirst;

  @NonNull
  public final EnhancedSlider sliderSecond;

  @NonNull
  public final EnhancedSlider sliderThird;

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

  /**
   * Private, so bind is the only way to construct one, with every argument already checked for
   * null.
   */
  private SliderPanelBinding4(@NonNull ConstraintLayout root, @NonNull EnhancedSlider sliderFirst,
      @NonNull EnhancedSlider sliderSecond, @NonNull EnhancedSlider sliderThird,
      @NonNull TextView labelOne, @NonNull TextView labelTwo, @NonNull TextView labelThree,
      @NonNull TextView labelFour, @NonNull TextView labelFive, @NonNull TextView labelSix) {
    this.root = root;
    this.sliderFirst = sliderFirst;
    this.sliderSecond = sliderSecond;
    this.sliderThird = sliderThird;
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
  public static SliderPanelBinding4 bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      // Each lookup sets id before searching, so a break leaves the missing id in place; for
      // example, a missing slider_second reports that id and the labels are never examined.
      id = R.id.slider_first;
      EnhancedSlider sliderFirst = (EnhancedSlider) ViewBindings.findChildViewById(rootView, id);
      if (sliderFirst == null) {
        break missingId;
      }

      id = R.id.slider_second;
      EnhancedSlider sliderSecond = (EnhancedSlider) ViewBindings.findChildViewById(rootView, id);
      if (sliderSecond == null) {
        break missingId;
      }

      id = R.id.slider_third;
      EnhancedSlider sliderThird = (EnhancedSlider) ViewBindings.findChildViewById(rootView, id);
      if (sliderThird == null) {
        break missingId;
      }

      // Fields map to ids as written: labelThree comes from label_three_3 and labelSix from
      // label_six_3, while the other labels use the _2 ids.
      id = R.id.label_one_2;
      TextView labelOne = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.label_two_2;
      TextView labelTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.label_three_3;
      TextView labelThree = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.label_four_2;
      TextView labelFour = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.label_five_2;
      TextView labelFive = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = R.id.label_six_3;
      TextView labelSix = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException for any other root type, after all
      // nine lookups have succeeded.
      return new SliderPanelBinding4((ConstraintLayout) rootView, sliderFirst, sliderSecond,
          sliderThird, labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix);
    }
    // Only reached via break, with id holding the first required view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
