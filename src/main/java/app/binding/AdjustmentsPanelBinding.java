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

import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

/**
 * Binding for an adjustments panel with seven radio buttons, their RadioGroup, three sliders and
 * six labels, all required. It also has an icon and a Flow helper that may be absent.
 */
public final class AdjustmentsPanelBinding implements ViewBinding {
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
   * This is null when the layout has no such view. Callers must null-check it, and bind never
   * fails because of it.
   */
  @Nullable
  public final ImageView iconView;

  /**
   * Same rule as iconView: this may be null and is never a reason for bind to fail.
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
   * The twenty parameters are positional and bind passes them in this exact order. Reordering them
   * here needs the same change at the constructor call in bind.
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
    int id;
    // Lookups run in the order shown, which does not follow the field names: radioGroup is
    // searched between the fifth and sixth buttons. The first miss breaks out with id naming that
    // view.
    missingId: {
      id = 2131362488;
      AppCompatRadioButton radioButtonOne = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonOne == null) {
        break missingId;
      }

      id = 2131362489;
      AppCompatRadioButton radioButtonTwo = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonTwo == null) {
        break missingId;
      }

      id = 2131362490;
      AppCompatRadioButton radioButtonThree = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonThree == null) {
        break missingId;
      }

      id = 2131362491;
      AppCompatRadioButton radioButtonFour = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonFour == null) {
        break missingId;
      }

      id = 2131362492;
      AppCompatRadioButton radioButtonFive = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonFive == null) {
        break missingId;
      }

      id = 2131362493;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = 2131362494;
      AppCompatRadioButton radioButtonSix = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSix == null) {
        break missingId;
      }

      id = 2131362495;
      AppCompatRadioButton radioButtonSeven = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSeven == null) {
        break missingId;
      }

      // Optional: only present in some layout variants
      ImageView iconView = ViewBindings.findChildViewById(rootView, 2131362598);

      // Like iconView, the Flow lookup passes its id directly and leaves id untouched. Because it
      // never breaks out, id only ever reports required views.
      Flow flow = ViewBindings.findChildViewById(rootView, 2131362830);

      id = 2131363910;
      EnhancedSlider firstSlider = ViewBindings.findChildViewById(rootView, id);
      if (firstSlider == null) {
        break missingId;
      }

      id = 2131363911;
      EnhancedSlider secondSlider = ViewBindings.findChildViewById(rootView, id);
      if (secondSlider == null) {
        break missingId;
      }

      id = 2131363915;
      EnhancedSlider thirdSlider = ViewBindings.findChildViewById(rootView, id);
      if (thirdSlider == null) {
        break missingId;
      }

      id = 2131364191;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = 2131364194;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = 2131364199;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = 2131364308;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = 2131364309;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = 2131364314;
      TextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      // Any root other than a ConstraintLayout makes this throw ClassCastException. radioGroup
      // sits between radioButtonFive and radioButtonSix here, matching the constructor.
      return new AdjustmentsPanelBinding((ConstraintLayout) rootView, radioButtonOne,
          radioButtonTwo, radioButtonThree, radioButtonFour, radioButtonFive, radioGroup,
          radioButtonSix, radioButtonSeven, iconView, flow, firstSlider, secondSlider, thirdSlider,
          labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix);
    }
    // This is reached only through a break, with id set to the required view that was missing.
    // getResourceName throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
