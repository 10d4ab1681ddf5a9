/*
 * Binds an editor panel rooted in a ConstraintLayout that mixes plain views with three included
 * sub-layouts, each wrapped in its own nested binding. bind first resolves two optional includes,
 * keeping null for either one when it is absent. It then resolves the required views in a fixed
 * order and throws for the first one missing. Some IDs are named R constants and others are
 * literal ints, and findChildViewById treats both the same way. inflate builds the tree from a
 * literal layout ID, optionally attaches it, and hands the root to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.WatermarkTextView;
import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class EditorPanelBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * This is null whenever no view with its ID exists under the root, so callers must null-check
     * it before use.
     */
    @Nullable
    public final ContainerBinding includeTop;

    /**
     * Like includeTop, this is null when its include is absent, and its absence never causes bind
     * to throw.
     */
    @Nullable
    public final TwoPanelBinding includeBottom;

    @NonNull
    public final Barrier barrier;

    @NonNull
    public final BottomBar bottomBar;

    @NonNull
    public final ColorPickerLayout colorPicker;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final Guideline guideline;

    /**
     * This nested binding comes from an included sub-layout, and unlike the top and bottom
     * includes it is required.
     */
    @NonNull
    public final RecyclerPanelBinding includeRecycler;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final WatermarkTextView watermarkText;

    private EditorPanelBinding2(@NonNull ConstraintLayout rootView, @Nullable ContainerBinding includeTop,
            @Nullable TwoPanelBinding includeBottom, @NonNull Barrier barrier, @NonNull BottomBar bottomBar,
            @NonNull ColorPickerLayout colorPicker, @NonNull ConstraintLayout contentLayout,
            @NonNull FrameLayout frameContainer, @NonNull Guideline guideline,
            @NonNull RecyclerPanelBinding includeRecycler, @NonNull RecyclerView recyclerView,
            @NonNull RelativeLayout relativeLayout, @NonNull WatermarkTextView watermarkText) {
        this.rootView = rootView;
        this.includeTop = includeTop;
        this.includeBottom = includeBottom;
        this.barrier = barrier;
        this.bottomBar = bottomBar;
        this.colorPicker = colorPicker;
        this.contentLayout = contentLayout;
        this.frameContainer = frameContainer;
        this.guideline = guideline;
        this.includeRecycler = includeRecycler;
        this.recyclerView = recyclerView;
        this.relativeLayout = relativeLayout;
        this.watermarkText = watermarkText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorPanelBinding2 bind(@NonNull View rootView) {
        // This keeps the ID of the step in progress, so that a failure in the required section
        // below reports that step's ID.
        int id;
        missingId: {
            // The two leading includes are optional and stay null when absent.
            id = 2131362139;
            View includeTop = ViewBindings.findChildViewById(rootView, id);
            ContainerBinding bindIncludeTop;
            // The nested bind runs on the found include view itself rather than on rootView, so
            // the children of that sub-layout are resolved inside its own sub-tree.
            if (includeTop != null) {
                bindIncludeTop = ContainerBinding.bind(includeTop);
            } else {
                bindIncludeTop = null;
            }

            id = 2131362140;
            View includeBottom = ViewBindings.findChildViewById(rootView, id);
            TwoPanelBinding bindIncludeBottom;
            if (includeBottom != null) {
                bindIncludeBottom = TwoPanelBinding.bind(includeBottom);
            } else {
                bindIncludeBottom = null;
            }

            // From here on every view is required. A null at any step leaves id set to that step's
            // value and drops to the throw, while the optional results above are simply discarded.
            id = 2131362145;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier != null) {
                id = 2131362179;
                BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
                if (bottomBar != null) {
                    id = 2131362499;
                    ColorPickerLayout colorPicker = ViewBindings.findChildViewById(rootView, id);
                    if (colorPicker != null) {
                        id = 2131362527;
                        ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                        if (contentLayout != null) {
                            id = 2131362865;
                            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
                            if (frameContainer != null) {
                                id = 2131362918;
                                Guideline guideline = ViewBindings.findChildViewById(rootView, id);
                                if (guideline != null) {
                                    id = 2131363501;
                                    View includeRecycler = ViewBindings.findChildViewById(rootView, id);
                                    // The include must be present before its nested binding is
                                    // built, so a missing include reports its own ID rather than
                                    // one of its children's.
                                    if (includeRecycler != null) {
                                        RecyclerPanelBinding bindIncludeRecycler = RecyclerPanelBinding.bind(includeRecycler);
                                        // A named R constant appears among the literal IDs here,
                                        // but both are ordinary int resource IDs and are looked up
                                        // the same way.
                                        id = R.id.recycler_view;
                                        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                                        if (recyclerView != null) {
                                            id = 2131363692;
                                            RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
                                            if (relativeLayout != null) {
                                                id = 2131364382;
                                                WatermarkTextView watermarkText = ViewBindings.findChildViewById(rootView, id);
                                                if (watermarkText != null) {
                                                    // The root must be a ConstraintLayout for this cast
                                                    // to succeed. The two optional bindings pass through
                                                    // exactly as resolved, possibly null.
                                                    return new EditorPanelBinding2((ConstraintLayout) rootView,
                                                            bindIncludeTop, bindIncludeBottom, barrier, bottomBar,
                                                            colorPicker, contentLayout, frameContainer, guideline,
                                                            bindIncludeRecycler, recyclerView, relativeLayout,
                                                            watermarkText);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Only the required section can reach this throw, because the optional lookups never break
        // out of the block.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static EditorPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
        // This overload passes no parent, so the root gets no parent-derived layout params and is
        // not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorPanelBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The literal is the layout resource inflated here. Passing false returns the layout's
        // root so bind sees that root, and any attaching is done separately below.
        View root = inflater.inflate(2131558528, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
