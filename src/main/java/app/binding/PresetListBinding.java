/*
 * Binds a preset list section whose ConstraintLayout root holds an image, a RoundedFrameLayout, a
 * Guideline, a RecyclerView, a button and a title. Only bind is provided, so callers supply an
 * inflated tree. bind resolves the six IDs in a fixed order and either returns a full binding or
 * throws for the first missing ID.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class PresetListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView imageView;

    /**
     * The field is named frameLayout but is found under R.id.rounded_frame and typed as
     * RoundedFrameLayout.
     */
    @NonNull
    public final RoundedFrameLayout frameLayout;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final AppCompatButton button;

    @NonNull
    public final TextView titleView;

    private PresetListBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView imageView,
            @NonNull RoundedFrameLayout frameLayout, @NonNull Guideline guideline,
            @NonNull RecyclerView recyclerView, @NonNull AppCompatButton button, @NonNull TextView titleView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.frameLayout = frameLayout;
        this.guideline = guideline;
        this.recyclerView = recyclerView;
        this.button = button;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PresetListBinding bind(@NonNull View rootView) {
        // This keeps the current lookup's ID so the throw below can report it.
        int id;
        // A null at any of the six steps skips the rest and exits to the throw.
        missingId: {
            id = R.id.image_view;
            AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView != null) {
                id = R.id.rounded_frame;
                RoundedFrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
                if (frameLayout != null) {
                    id = R.id.guideline;
                    // The Guideline is required even though it draws nothing, so removing it from
                    // the layout makes bind throw.
                    Guideline guideline = ViewBindings.findChildViewById(rootView, id);
                    if (guideline != null) {
                        id = R.id.recycler_view;
                        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                        if (recyclerView != null) {
                            // The button comes from R.id.button_4, and a layout that uses a
                            // different button ID fails at this step.
                            id = R.id.button_4;
                            AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
                            if (button != null) {
                                id = R.id.title_view;
                                TextView titleView = ViewBindings.findChildViewById(rootView, id);
                                if (titleView != null) {
                                    // The root must be a ConstraintLayout for this cast to
                                    // succeed, and the cast is reached only after all six lookups
                                    // succeed.
                                    return new PresetListBinding((ConstraintLayout) rootView, imageView, frameLayout,
                                            guideline, recyclerView, button, titleView);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // For example, if only the title is missing, the message names R.id.title_view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
