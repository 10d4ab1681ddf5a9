/*
 * Holds typed references to the views of a constraint-based layout with a bottom bar, taken from a
 * root view the caller has already inflated, since no inflate method is offered here. The static
 * bind method looks each child up by resource id, checks the required ones and passes them all to
 * the private constructor, so a finished instance holds no null in a field marked non-null. The
 * barrier and guideline are optional and stay null when absent; any other missing view makes bind
 * throw, naming the id it failed on.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding class.
 */
public final class BottomBarLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final BottomBar bottomBar;

    /**
     * Optional: bind stores null here when the layout has no view with the barrier id, so check
     * before use.
     */
    @Nullable
    public final Barrier barrier;

    @Nullable
    public final Guideline guideline;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Filled from the view whose id is content_frame.
     */
    @NonNull
    public final FrameLayout footerFrame;

    private BottomBarLayoutBinding(@NonNull ConstraintLayout root, @NonNull BottomBar bottomBar,
            @Nullable Barrier barrier, @Nullable Guideline guideline,
            @NonNull FrameLayout contentFrame, @NonNull RecyclerView recyclerView,
            @NonNull FrameLayout footerFrame) {
        this.root = root;
        this.bottomBar = bottomBar;
        this.barrier = barrier;
        this.guideline = guideline;
        this.contentFrame = contentFrame;
        this.recyclerView = recyclerView;
        this.footerFrame = footerFrame;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Each lookup searches below the root; the labelled block exits early on the first required
     * view that is missing, and id then still holds that view's id for the error message.
     */
    @NonNull
    public static BottomBarLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.bottom_bar;
            BottomBar bottomBar = (BottomBar) ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            // Optional lookups skip the null check and leave id unchanged, so a missing barrier or
            // guideline never throws.
            Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier);

            Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.guideline_2);

            id = R.id.fragment_container_2;
            FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.content_frame;
            FrameLayout footerFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (footerFrame == null) {
                break missingId;
            }

            // The root itself must be a ConstraintLayout, and each found view must match its cast,
            // or a ClassCastException is thrown instead of the missing-view error.
            return new BottomBarLayoutBinding((ConstraintLayout) rootView, bottomBar, barrier, guideline, contentFrame,
                    recyclerView, footerFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
