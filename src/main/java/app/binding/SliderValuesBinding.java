/*
 * Binds a slider and two value texts under a LinearLayoutCompat root. bind checks slider,
 * first_value_text and second_value_text in that order and throws a NullPointerException that
 * names the first missing one. With all three present, it builds the binding around the cast root.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

public final class SliderValuesBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final EnhancedSlider slider;

  @NonNull
  public final TextView firstValueText;

  @NonNull
  public final TextView secondValueText;

  private SliderValuesBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull EnhancedSlider slider, @NonNull TextView firstValueText,
      @NonNull TextView secondValueText) {
    this.rootView = rootView;
    this.slider = slider;
    this.firstValueText = firstValueText;
    this.secondValueText = secondValueText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SliderValuesBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the throw at the end can name the missing view.
    int id;
    missingId: {
      id = R.id.slider;
      EnhancedSlider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.first_value_text;
      TextView firstValueText = ViewBindings.findChildViewById(rootView, id);
      if (firstValueText == null) {
        break missingId;
      }

      id = R.id.second_value_text;
      TextView secondValueText = ViewBindings.findChildViewById(rootView, id);
      if (secondValueText == null) {
        break missingId;
      }

      // The root cast runs after all lookups, so a missing view is reported before a wrong root
      // type is.
      return new SliderValuesBinding((LinearLayoutCompat) rootView, slider, firstValueText,
          secondValueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
