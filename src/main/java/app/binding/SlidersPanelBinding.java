/*
 * Wraps an already inflated ConstraintLayout holding four EnhancedSlider controls and eight text
 * labels, and gives callers typed, non-null references to each. Only bind is offered, so the
 * caller inflates the layout and passes its root. bind looks up the sliders first and the labels
 * after, each by a fixed ID. It throws a NullPointerException naming the first missing resource,
 * then builds a holder whose references never change.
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

/**
 * All twelve child references plus the root are set once in the constructor and are never
 * reassigned.
 */
public final class SlidersPanelBinding implements ViewBinding {

    @NonNull
    public final EnhancedSlider sliderFirst;
    @NonNull
    public final EnhancedSlider sliderSecond;
    @NonNull
    public final EnhancedSlider sliderThird;
    @NonNull
    public final EnhancedSlider sliderFourth;
    /**
     * Nothing here links a label to a slider. Which text belongs with which control is decided by
     * the layout alone.
     */
    @NonNull
    public final TextView labelFirst;
    @NonNull
    public final TextView labelSecond;
    @NonNull
    public final TextView labelThird;
    @NonNull
    public final TextView labelFourth;
    @NonNull
    public final TextView labelFifth;
    @NonNull
    public final TextView labelSixth;
    @NonNull
    public final TextView labelSeventh;
    @NonNull
    public final TextView labelEighth;

    /**
     * Kept private and returned only through getRoot, typed as ConstraintLayout.
     */
    private final ConstraintLayout root;

    /**
     * Argument order in bind must follow this list. All sliders share one type and all labels
     * another, so a swap compiles yet binds the wrong view to a field.
     */
    private SlidersPanelBinding(@NonNull ConstraintLayout root,
                                @NonNull EnhancedSlider sliderFirst,
                                @NonNull EnhancedSlider sliderSecond,
                                @NonNull EnhancedSlider sliderThird,
                                @NonNull EnhancedSlider sliderFourth,
                                @NonNull TextView labelFirst,
                                @NonNull TextView labelSecond,
                                @NonNull TextView labelThird,
                                @NonNull TextView labelFourth,
                                @NonNull TextView labelFifth,
                                @NonNull TextView labelSixth,
                                @NonNull TextView labelSeventh,
                                @NonNull TextView labelEighth) {
        this.root = root;
        this.sliderFirst = sliderFirst;
        this.sliderSecond = sliderSecond;
        this.sliderThird = sliderThird;
        this.sliderFourth = sliderFourth;
        this.labelFirst = labelFirst;
        this.labelSecond = labelSecond;
        this.labelThird = labelThird;
        this.labelFourth = labelFourth;
        this.labelFifth = labelFifth;
        this.labelSixth = labelSixth;
        this.labelSeventh = labelSeventh;
        this.labelEighth = labelEighth;
    }

    /**
     * v should be the layout root. Lookups search its descendants only, and a view that is not a
     * ViewGroup finds nothing, so every required lookup then fails.
     */
    @NonNull
    public static SlidersPanelBinding bind(@NonNull View v) {
        // Some IDs carry a _2 suffix and others do not. Each lookup uses the ID exactly as
        // declared, so a layout using a different ID makes bind throw.
        int id = R.id.slider_first_2;
        EnhancedSlider sliderFirst = ViewBindings.findChildViewById(v, id);
        if (sliderFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        id = R.id.slider_second_2;
        EnhancedSlider sliderSecond = ViewBindings.findChildViewById(v, id);
        if (sliderSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        id = R.id.slider_third_2;
        EnhancedSlider sliderThird = ViewBindings.findChildViewById(v, id);
        if (sliderThird == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        // The fourth slider's ID has no suffix, unlike the first three, and is used as it stands.
        id = R.id.slider_fourth;
        EnhancedSlider sliderFourth = ViewBindings.findChildViewById(v, id);
        if (sliderFourth == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        id = R.id.label_first_2;
        TextView labelFirst = ViewBindings.findChildViewById(v, id);
        if (labelFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        id = R.id.label_second_2;
        TextView labelSecond = ViewBindings.findChildViewById(v, id);
        if (labelSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        id = R.id.label_third;
        TextView labelThird = ViewBindings.findChildViewById(v, id);
        if (labelThird == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        id = R.id.label_fourth;
        TextView labelFourth = ViewBindings.findChildViewById(v, id);
        if (labelFourth == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        id = R.id.label_fifth;
        TextView labelFifth = ViewBindings.findChildViewById(v, id);
        if (labelFifth == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        id = R.id.label_sixth;
        TextView labelSixth = ViewBindings.findChildViewById(v, id);
        if (labelSixth == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        id = R.id.label_seventh;
        TextView labelSeventh = ViewBindings.findChildViewById(v, id);
        if (labelSeventh == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        // This is the last lookup. Getting past this check means all twelve children exist.
        id = R.id.label_eighth;
        TextView labelEighth = ViewBindings.findChildViewById(v, id);
        if (labelEighth == null) {
            throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(id));
        }
        // The cast throws ClassCastException unless v is a ConstraintLayout. It happens only after
        // every lookup has passed.
        return new SlidersPanelBinding((ConstraintLayout) v,
                sliderFirst, sliderSecond, sliderThird, sliderFourth,
                labelFirst, labelSecond, labelThird, labelFourth, labelFifth,
                labelSixth, labelSeventh, labelEighth);
    }

    /**
     * Returns the view given to bind, not a new instance.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
