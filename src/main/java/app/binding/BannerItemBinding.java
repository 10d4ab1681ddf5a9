/*
 * Binds the views of a banner item whose root is a ConstraintLayout holding an image, a button,
 * two text views, a RoundedFrameLayout and a Guideline. Only bind is offered, so callers must
 * supply a tree that is already inflated. bind resolves each ID in turn and either returns a
 * complete binding or throws for the first ID it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class BannerItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final AppCompatButton button;

    @NonNull
    public final TextView textView;

    @NonNull
    public final RoundedFrameLayout roundedFrame;

    @NonNull
    public final Guideline guideline;

    /**
     * This is separate from textView: titleView is found under R.id.title_view, while textView is
     * found under R.id.text_view_2.
     */
    @NonNull
    public final TextView titleView;

    private BannerItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView imageView,
            @NonNull AppCompatButton button, @NonNull TextView textView, @NonNull RoundedFrameLayout roundedFrame,
            @NonNull Guideline guideline, @NonNull TextView titleView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.button = button;
        this.textView = textView;
        this.roundedFrame = roundedFrame;
        this.guideline = guideline;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BannerItemBinding bind(@NonNull View rootView) {
        // This holds the ID of the current lookup so that the throw below can name whichever view
        // was absent.
        int id;
        // A null at any step skips the remaining lookups and exits the block to the throw; only a
        // full match returns.
        missingId: {
            id = R.id.image_view;
            AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView != null) {
                id = R.id.button_2;
                AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
                if (button != null) {
                    id = R.id.text_view_2;
                    TextView textView = ViewBindings.findChildViewById(rootView, id);
                    if (textView != null) {
                        id = R.id.rounded_frame;
                        RoundedFrameLayout roundedFrame = ViewBindings.findChildViewById(rootView, id);
                        if (roundedFrame != null) {
                            id = R.id.guideline;
                            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
                            // A Guideline draws nothing, but it is still required here exactly
                            // like the visible views, so removing it from the layout makes bind
                            // throw.
                            if (guideline != null) {
                                id = R.id.title_view;
                                TextView titleView = ViewBindings.findChildViewById(rootView, id);
                                if (titleView != null) {
                                    // The root must be a ConstraintLayout, or the cast throws
                                    // ClassCastException after all lookups have already succeeded.
                                    return new BannerItemBinding((ConstraintLayout) rootView, imageView, button,
                                            textView, roundedFrame, guideline, titleView);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // The message is built from the last ID tried, e.g. if the button is missing, the reported
        // name is that of R.id.button_2.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
