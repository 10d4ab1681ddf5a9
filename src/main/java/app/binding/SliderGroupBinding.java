/*
 * Wraps an already inflated view with a FrameLayout root and binds four slider-and-label pairs,
 * three ConstraintLayout Group views, an action button and four value labels. bind is the only
 * factory, so callers inflate the layout themselves first. bind looks up all sixteen children one
 * after another and stops at the first one missing, throwing a NullPointerException that carries
 * that child's resource name. The private constructor only stores references, so each public field
 * of a returned instance is non-null and refers to a view inside the given root.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

import androidx.viewbinding.ViewBinding;

public final class SliderGroupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Group is a View subclass, so it is found by id like any other child and must be present for
   * binding to succeed.
   */
  @NonNull
  public final Group groupFirst;

  @NonNull
  public final Group groupSecond;

  @NonNull
  public final Group groupThird;

  @NonNull
  public final EnhancedSlider firstSlider;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final EnhancedSlider secondSlider;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final EnhancedSlider thirdSlider;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final EnhancedSlider fourthSlider;

  @NonNull
  public final TextView fourthLabel;

  /**
   * The four value labels are separate from the first to fourth label fields, and each is
   * required.
   */
  @NonNull
  public final TextView valueLabelOne;

  @NonNull
  public final TextView valueLabelTwo;

  @NonNull
  public final TextView valueLabelThree;

  @NonNull
  public final TextView valueLabelFour;

  /**
   * Parameters follow the same order as the lookups in bind, so adding a child means changing the
   * field, this signature and the constructor call together.
   */
  private SliderGroupBinding(@NonNull FrameLayout rootView, @NonNull Group groupFirst,
      @NonNull Group groupSecond, @NonNull Group groupThird, @NonNull EnhancedSlider firstSlider,
      @NonNull TextView firstLabel, @NonNull EnhancedSlider secondSlider,
      @NonNull TextView secondLabel, @NonNull EnhancedSlider thirdSlider,
      @NonNull TextView thirdLabel, @NonNull AppCompatButton actionButton,
      @NonNull EnhancedSlider fourthSlider, @NonNull TextView fourthLabel,
      @NonNull TextView valueLabelOne, @NonNull TextView valueLabelTwo,
      @NonNull TextView valueLabelThree, @NonNull TextView valueLabelFour) {
    this.rootView = rootView;
    this.groupFirst = groupFirst;
    this.groupSecond = groupSecond;
    this.groupThird = groupThird;
    this.firstSlider = firstSlider;
    this.firstLabel = firstLabel;
    this.secondSlider = secondSlider;
    this.secondLabel = secondLabel;
    this.thirdSlider = thirdSlider;
    this.thirdLabel = thirdLabel;
    this.actionButton = actionButton;
    this.fourthSlider = fourthSlider;
    this.fourthLabel = fourthLabel;
    this.valueLabelOne = valueLabelOne;
    this.valueLabelTwo = valueLabelTwo;
    this.valueLabelThree = valueLabelThree;
    this.valueLabelFour = valueLabelFour;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SliderGroupBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below sets id and breaks to the end of this block on failure; the success path
    // returns from inside, so the trailing throw runs only for a missing child.
    missingId: {
      // The groups are checked first; if group_second is absent, the remaining fourteen lookups
      // are skipped and only group_second is reported.
      Group groupFirst = (Group) ViewBindings.findChildViewById(rootView, R.id.group_first);
      if (groupFirst == null) {
        id = R.id.group_first;
        break missingId;
      }

      Group groupSecond = (Group) ViewBindings.findChildViewById(rootView, R.id.group_second);
      if (groupSecond == null) {
        id = R.id.group_second;
        break missingId;
      }

      Group groupThird = (Group) ViewBindings.findChildViewById(rootView, R.id.group_third);
      if (groupThird == null) {
        id = R.id.group_third;
        break missingId;
      }

      // The lookup matches the exact id first_slider_2; a view under any other id does not satisfy
      // it.
      EnhancedSlider firstSlider = (EnhancedSlider) ViewBindings.findChildViewById(rootView, R.id.first_slider_2);
      if (firstSlider == null) {
        id = R.id.first_slider_2;
        break missingId;
      }

      TextView firstLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.first_label);
      if (firstLabel == null) {
        id = R.id.first_label;
        break missingId;
      }

      EnhancedSlider secondSlider = (EnhancedSlider) ViewBindings.findChildViewById(rootView, R.id.second_slider_2);
      if (secondSlider == null) {
        id = R.id.second_slider_2;
        break missingId;
      }

      TextView secondLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.second_label);
      if (secondLabel == null) {
        id = R.id.second_label;
        break missingId;
      }

      EnhancedSlider thirdSlider = (EnhancedSlider) ViewBindings.findChildViewById(rootView, R.id.third_slider_2);
      if (thirdSlider == null) {
        id = R.id.third_slider_2;
        break missingId;
      }

      TextView thirdLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.third_label);
      if (thirdLabel == null) {
        id = R.id.third_label;
        break missingId;
      }

      // A view found under action_button_4 that is not an AppCompatButton fails this cast with
      // ClassCastException before the null check can report it.
      AppCompatButton actionButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, R.id.action_button_4);
      if (actionButton == null) {
        id = R.id.action_button_4;
        break missingId;
      }

      EnhancedSlider fourthSlider = (EnhancedSlider) ViewBindings.findChildViewById(rootView, R.id.fourth_slider);
      if (fourthSlider == null) {
        id = R.id.fourth_slider;
        break missingId;
      }

      TextView fourthLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.fourth_label);
      if (fourthLabel == null) {
        id = R.id.fourth_label;
        break missingId;
      }

      // The four value labels are checked last, so a missing one is reported only after every
      // group, slider, label and the button has been found.
      TextView valueLabelOne = (TextView) ViewBindings.findChildViewById(rootView, R.id.value_label_one);
      if (valueLabelOne == null) {
        id = R.id.value_label_one;
        break missingId;
      }

      TextView valueLabelTwo = (TextView) ViewBindings.findChildViewById(rootView, R.id.value_label_two);
      if (valueLabelTwo == null) {
        id = R.id.value_label_two;
        break missingId;
      }

      TextView valueLabelThree = (TextView) ViewBindings.findChildViewById(rootView, R.id.value_label_three);
      if (valueLabelThree == null) {
        id = R.id.value_label_three;
        break missingId;
      }

      TextView valueLabelFour = (TextView) ViewBindings.findChildViewById(rootView, R.id.value_label_four);
      if (valueLabelFour == null) {
        id = R.id.value_label_four;
        break missingId;
      }

      // Several arguments share the type TextView or EnhancedSlider, so swapping two of them would
      // still compile but would attach fields to the wrong views; keep the constructor's parameter
      // order.
      return new SliderGroupBinding((FrameLayout) rootView, groupFirst, groupSecond, groupThird,
          firstSlider, firstLabel, secondSlider, secondLabel, thirdSlider, thirdLabel, actionButton,
          fourthSlider, fourthLabel, valueLabelOne, valueLabelTwo, valueLabelThree, valueLabelFour);
    }
    // Reached only through break; getResourceName turns the stored int id into the full
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
