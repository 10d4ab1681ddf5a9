/*
 * Binds a ConstraintLayout panel holding three EnhancedSlider views and six text labels. Only bind
 * exists, so the panel is inflated elsewhere and passed in. bind resolves the nine children in a
 * fixed order, sliders first and then labels, and throws NullPointerException naming the first one
 * missing. On success every field is non-null and refers into the given tree.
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

public final class SliderPanelBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EnhancedSlider slider1;

  @NonNull
  public final EnhancedSlider slider2;

  @NonNull
  public final EnhancedSlider slider3;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  @NonNull
  public final TextView label4;

  @NonNull
  public final TextView label5;

  @NonNull
  public final TextView label6;

  private SliderPanelBinding2(@NonNull ConstraintLayout rootView,
      @NonNull EnhancedSlider slider1, @NonNull EnhancedSlider slider2,
      @NonNull EnhancedSlider slider3, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull TextView label3, @NonNull TextView label4, @NonNull TextView label5,
      @NonNull TextView label6) {
    this.rootView = rootView;
    this.slider1 = slider1;
    this.slider2 = slider2;
    this.slider3 = slider3;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.label4 = label4;
    this.label5 = label5;
    this.label6 = label6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SliderPanelBinding2 bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      // The lookup order decides the error. For example, with slider3 and label1 both absent, the
      // break happens at slider3, and only its name is reported.
      id = R.id.slider1;
      EnhancedSlider slider1 = ViewBindings.findChildViewById(rootView, id);
      if (slider1 == null) {
        break missingId;
      }

      id = R.id.slider2;
      EnhancedSlider slider2 = ViewBindings.findChildViewById(rootView, id);
      if (slider2 == null) {
        break missingId;
      }

      id = R.id.slider3;
      EnhancedSlider slider3 = ViewBindings.findChildViewById(rootView, id);
      if (slider3 == null) {
        break missingId;
      }

      // Labels are typed as TextView, so any TextView subclass with the matching id is accepted.
      id = R.id.label1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label2;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.label3;
      TextView label3 = ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.label4;
      TextView label4 = ViewBindings.findChildViewById(rootView, id);
      if (label4 == null) {
        break missingId;
      }

      id = R.id.label5;
      TextView label5 = ViewBindings.findChildViewById(rootView, id);
      if (label5 == null) {
        break missingId;
      }

      id = R.id.label6;
      TextView label6 = ViewBindings.findChildViewById(rootView, id);
      if (label6 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type throws ClassCastException only after
      // all nine lookups succeed.
      return new SliderPanelBinding2((ConstraintLayout) rootView, slider1, slider2, slider3, label1,
          label2, label3, label4, label5, label6);
    }
    // getResourceName returns the package:type/entry form of the id, which ends up in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
