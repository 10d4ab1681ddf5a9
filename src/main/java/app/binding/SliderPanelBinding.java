/*
 * Holds typed references to a constraint-layout panel of three sliders and six text labels, bound
 * from a root the caller has already inflated. bind looks each child up by resource id; the Flow
 * helper is optional and left null when absent, while every slider and label is required and the
 * first missing one makes bind throw with its resource name.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding class.
 */
public final class SliderPanelBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Null when the layout has no view with the flow id.
     */
    @Nullable
    public final Flow flowLayout;

    /**
     * The three sliders come from first_slider, third_slider and slider_three in that order, so
     * sliderTwo is the third_slider view.
     */
    @NonNull
    public final EnhancedSlider sliderOne;

    @NonNull
    public final EnhancedSlider sliderTwo;

    @NonNull
    public final EnhancedSlider sliderThree;

    /**
     * Labels map to ids as follows: labelOne to label_one, labelTwo to label_three, labelThree to
     * label_three_2, labelFour to label_four, labelFive to label_six, labelSix to label_six_2.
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

    private SliderPanelBinding(@NonNull ConstraintLayout root, @Nullable Flow flowLayout,
            @NonNull EnhancedSlider sliderOne, @NonNull EnhancedSlider sliderTwo,
            @NonNull EnhancedSlider sliderThree, @NonNull TextView labelOne, @NonNull TextView labelTwo,
            @NonNull TextView labelThree, @NonNull TextView labelFour, @NonNull TextView labelFive,
            @NonNull TextView labelSix) {
        this.root = root;
        this.flowLayout = flowLayout;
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
    public static SliderPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The flow id is assigned but never triggers a break; if a later required view is
            // missing, id has already been replaced, so the message never names flow.
            id = R.id.flow;
            Flow flowLayout = (Flow) ViewBindings.findChildViewById(rootView, id);

            id = R.id.first_slider;
            EnhancedSlider sliderOne = (EnhancedSlider) ViewBindings.findChildViewById(rootView, id);
            if (sliderOne == null) {
                break missingId;
            }

            id = R.id.third_slider;
            // Casting to EnhancedSlider throws ClassCastException if the view under that id is
            // another type.
            EnhancedSlider sliderTwo = (EnhancedSlider) ViewBindings.findChildViewById(rootView, id);
            if (sliderTwo == null) {
                break missingId;
            }

            id = R.id.slider_three;
            EnhancedSlider sliderThree = (EnhancedSlider) ViewBindings.findChildViewById(rootView, id);
            if (sliderThree == null) {
                break missingId;
            }

            id = R.id.label_one;
            TextView labelOne = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = R.id.label_three;
            TextView labelTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = R.id.label_three_2;
            TextView labelThree = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            id = R.id.label_four;
            TextView labelFour = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelFour == null) {
                break missingId;
            }

            id = R.id.label_six;
            TextView labelFive = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelFive == null) {
                break missingId;
            }

            id = R.id.label_six_2;
            TextView labelSix = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelSix == null) {
                break missingId;
            }

            // Slider and label arguments must stay in constructor order; all six labels share the
            // TextView type, so a swap would pass type checks and bind the wrong views to the
            // fields.
            return new SliderPanelBinding((ConstraintLayout) rootView, flowLayout, sliderOne, sliderTwo, sliderThree,
                    labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix);
        }
        // Reached only through a break, with id holding the required view that was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
