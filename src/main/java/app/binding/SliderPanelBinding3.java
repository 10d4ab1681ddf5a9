/*
 * Binds a FrameLayout panel holding two EnhancedSlider controls, four text labels and an
 * AppCompatButton. There is no inflate method, so the root comes from elsewhere. bind resolves all
 * seven children or throws, so a returned binding has every field set.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

public final class SliderPanelBinding3 implements ViewBinding {

  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EnhancedSlider slider;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final EnhancedSlider secondSlider;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final TextView fourthLabel;

  private SliderPanelBinding3(@NonNull FrameLayout rootView, @NonNull EnhancedSlider slider,
      @NonNull TextView firstLabel, @NonNull AppCompatButton actionButton,
      @NonNull EnhancedSlider secondSlider, @NonNull TextView secondLabel,
      @NonNull TextView thirdLabel, @NonNull TextView fourthLabel) {
    this.rootView = rootView;
    this.slider = slider;
    this.firstLabel = firstLabel;
    this.actionButton = actionButton;
    this.secondSlider = secondSlider;
    this.secondLabel = secondLabel;
    this.thirdLabel = thirdLabel;
    this.fourthLabel = fourthLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SliderPanelBinding3 bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    // Lookups run in the order slider, firstLabel, actionButton, secondSlider, secondLabel,
    // thirdLabel, fourthLabel. The first null one ends the block, so a layout missing both the
    // button and thirdLabel reports actionButton.
    missingId: {
      EnhancedSlider slider = ViewBindings.findChildViewById(rootView, R.id.slider);
      if (slider == null) {
        id = R.id.slider;
        break missingId;
      }

      TextView firstLabel = ViewBindings.findChildViewById(rootView, R.id.firstLabel);
      if (firstLabel == null) {
        id = R.id.firstLabel;
        break missingId;
      }

      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, R.id.actionButton);
      if (actionButton == null) {
        id = R.id.actionButton;
        break missingId;
      }

      // The second slider must also be an EnhancedSlider, as the result is typed as that class.
      EnhancedSlider secondSlider = ViewBindings.findChildViewById(rootView, R.id.secondSlider);
      if (secondSlider == null) {
        id = R.id.secondSlider;
        break missingId;
      }

      TextView secondLabel = ViewBindings.findChildViewById(rootView, R.id.secondLabel);
      if (secondLabel == null) {
        id = R.id.secondLabel;
        break missingId;
      }

      TextView thirdLabel = ViewBindings.findChildViewById(rootView, R.id.thirdLabel);
      if (thirdLabel == null) {
        id = R.id.thirdLabel;
        break missingId;
      }

      TextView fourthLabel = ViewBindings.findChildViewById(rootView, R.id.fourthLabel);
      if (fourthLabel == null) {
        id = R.id.fourthLabel;
        break missingId;
      }

      // The root must be a FrameLayout; any other class fails this cast with ClassCastException.
      return new SliderPanelBinding3((FrameLayout) rootView, slider, firstLabel, actionButton,
          secondSlider, secondLabel, thirdLabel, fourthLabel);
    }
    // Only a break reaches here. The message ends with the resource name, for example
    // id/fourthLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
