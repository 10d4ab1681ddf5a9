/*
 * Holds direct references to the views of an adjustments panel, so callers reach its radio
 * buttons, sliders and labels without repeated lookups. There is no inflate method here, so the
 * caller must inflate the layout and pass its root to the static bind method. bind looks up each
 * child by id in a fixed order and hands all of them to the private constructor. Most views are
 * required, and a missing one stops binding with an exception naming its id. iconView and flow may
 * be null. The resulting object only stores the references and changes no view.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

public final class AdjustmentsPanelBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; typed as ConstraintLayout because bind casts
   * the passed view to that type.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatRadioButton radioButtonOne;

  @NonNull
  public final AppCompatRadioButton radioButtonTwo;

  @NonNull
  public final AppCompatRadioButton radioButtonThree;

  @NonNull
  public final AppCompatRadioButton radioButtonFour;

  @NonNull
  public final AppCompatRadioButton radioButtonFive;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final AppCompatRadioButton radioButtonSix;

  @NonNull
  public final AppCompatRadioButton radioButtonSeven;

  /**
   * Nullable because bind stores the lookup result without a null check, so callers must test it
   * before use when the layout has no view with this id.
   */
  @Nullable
  public final ImageView iconView;

  /**
   * Nullable for the same reason as iconView: a failed lookup is stored as null.
   */
  @Nullable
  public final Flow flow;

  @NonNull
  public final EnhancedSlider firstSlider;

  @NonNull
  public final EnhancedSlider secondSlider;

  @NonNull
  public final EnhancedSlider thirdSlider;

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
   * Called only from bind; it stores each argument unchanged and checks nothing, relying on bind
   * to have rejected nulls for every NonNull parameter.
   */
  private AdjustmentsPanelBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatRadioButton radioButtonOne,
      @NonNull AppCompatRadioButton radioButtonTwo,
      @NonNull AppCompatRadioButton radioButtonThree,
      @NonNull AppCompatRadioButton radioButtonFour,
      @NonNull AppCompatRadioButton radioButtonFive, @NonNull RadioGroup radioGroup,
      @NonNull AppCompatRadioButton radioButtonSix,
      @NonNull AppCompatRadioButton radioButtonSeven, @Nullable ImageView iconView,
      @Nullable Flow flow, @NonNull EnhancedSlider firstSlider,
      @NonNull EnhancedSlider secondSlider, @NonNull EnhancedSlider thirdSlider,
      @NonNull TextView labelOne, @NonNull TextView labelTwo, @NonNull TextView labelThree,
      @NonNull TextView labelFour, @NonNull TextView labelFive, @NonNull TextView labelSix) {
    this.root = root;
    this.radioButtonOne = radioButtonOne;
    this.radioButtonTwo = radioButtonTwo;
    this.radioButtonThree = radioButtonThree;
    this.radioButtonFour = radioButtonFour;
    this.radioButtonFive = radioButtonFive;
    this.radioGroup = radioGroup;
    this.radioButtonSix = radioButtonSix;
    this.radioButtonSeven = radioButtonSeven;
    this.iconView = iconView;
    this.flow = flow;
    this.firstSlider = firstSlider;
    this.secondSlider = secondSlider;
    this.thirdSlider = thirdSlider;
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
  public static AdjustmentsPanelBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup currently being tried, so after a break it names the first
    // required view that was not found.
    int id;
    // The labeled block gives one shared failure path: each null check breaks out to the lines
    // after the block, and only a complete run reaches the return inside it.
    missingId: {
      // Lookups stop at the first missing view; for example, if buttons one and two are found but
      // three is not, id is R.id.radio_button_three when the break runs and later views are never
      // searched.
      id = R.id.radio_button_one;
      AppCompatRadioButton radioButtonOne = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonOne == null) {
        break missingId;
      }

      id = R.id.radio_button_two;
      AppCompatRadioButton radioButtonTwo = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonTwo == null) {
        break missingId;
      }

      id = R.id.radio_button_three;
      AppCompatRadioButton radioButtonThree = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonThree == null) {
        break missingId;
      }

      id = R.id.radio_button_four;
      AppCompatRadioButton radioButtonFour = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonFour == null) {
        break missingId;
      }

      id = R.id.radio_button_five;
      AppCompatRadioButton radioButtonFive = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonFive == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radio_button_six;
      AppCompatRadioButton radioButtonSix = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSix == null) {
        break missingId;
      }

      id = R.id.radio_button_seven;
      AppCompatRadioButton radioButtonSeven = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSeven == null) {
        break missingId;
      }

      // Optional: only present in some layout variants
      ImageView iconView = ViewBindings.findChildViewById(rootView, R.id.icon_view);

      // Like iconView, flow is fetched by literal id without assigning id, so its absence neither
      // breaks the block nor changes which id an error would report.
      Flow flow = ViewBindings.findChildViewById(rootView, R.id.flow);

      id = R.id.first_slider;
      EnhancedSlider firstSlider = ViewBindings.findChildViewById(rootView, id);
      if (firstSlider == null) {
        break missingId;
      }

      id = R.id.second_slider;
      EnhancedSlider secondSlider = ViewBindings.findChildViewById(rootView, id);
      if (secondSlider == null) {
        break missingId;
      }

      id = R.id.third_slider;
      EnhancedSlider thirdSlider = ViewBindings.findChildViewById(rootView, id);
      if (thirdSlider == null) {
        break missingId;
      }

      id = R.id.label_one;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.label_two;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.label_three;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.label_four;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.label_five;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = R.id.label_six;
      TextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when every
      // child was found.
      return new AdjustmentsPanelBinding((ConstraintLayout) rootView, radioButtonOne,
          radioButtonTwo, radioButtonThree, radioButtonFour, radioButtonFive, radioGroup,
          radioButtonSix, radioButtonSeven, iconView, flow, firstSlider, secondSlider, thirdSlider,
          labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:id/entry, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
