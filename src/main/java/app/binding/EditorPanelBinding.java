/*
 * Holds typed references to the views of the editor panel layout, created either by inflating that
 * layout or by binding an existing root. Both inflate overloads end in bind, which looks each view
 * up by id under the root; the top and bottom panels are optional nested bindings, while the
 * bottom bar, content layout, preview container, auto-tune component, tools panel, recycler view
 * and overlay layout are required, and the first missing one makes bind throw with its resource
 * name. The tools panel is wrapped by RecyclerPanelBinding.bind rather than stored as a plain
 * view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorAutoTuneComponent;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding class.
 */
public final class EditorPanelBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Null when the layout has no top_panel1 view; otherwise a nested binding over that subtree.
     */
    @Nullable
    public final ContainerBinding topPanel;

    @Nullable
    public final TwoPanelBinding bottomPanel;

    @NonNull
    public final BottomBar bottomBar;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final FrameLayout previewContainer;

    @NonNull
    public final EditorAutoTuneComponent autoTuneComponent;

    @NonNull
    public final RecyclerPanelBinding toolsPanel;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RelativeLayout overlayLayout;

    /**
     * Holds the same object as root, since bind passes the cast root view for both.
     */
    @NonNull
    public final ConstraintLayout containerLayout;

    private EditorPanelBinding(@NonNull ConstraintLayout root, @Nullable ContainerBinding topPanel,
            @Nullable TwoPanelBinding bottomPanel, @NonNull BottomBar bottomBar,
            @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout previewContainer,
            @NonNull EditorAutoTuneComponent autoTuneComponent, @NonNull RecyclerPanelBinding toolsPanel,
            @NonNull RecyclerView recyclerView, @NonNull RelativeLayout overlayLayout,
            @NonNull ConstraintLayout containerLayout) {
        this.root = root;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        this.bottomBar = bottomBar;
        this.contentLayout = contentLayout;
        this.previewContainer = previewContainer;
        this.autoTuneComponent = autoTuneComponent;
        this.toolsPanel = toolsPanel;
        this.recyclerView = recyclerView;
        this.overlayLayout = overlayLayout;
        this.containerLayout = containerLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static EditorPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent with attachToRoot false lets the parent build layout params for
        // the root without adding it; the add is then done by hand, so parent must not be null
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.editor_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditorPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the inflater has nothing to build layout params from, so the root's
        // layout attributes take effect only once the caller adds it to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The id is set even for the optional panels, but no break follows them, so a missing
            // panel only yields a null field and the id is overwritten by the next required
            // lookup.
            id = R.id.top_panel1;
            View topPanel = ViewBindings.findChildViewById(rootView, id);
            ContainerBinding topPanelBinding;
            if (topPanel != null) {
                // The found view is treated as the root of a nested layout and handed to that
                // layout's own binding class.
                topPanelBinding = ContainerBinding.bind(topPanel);
            } else {
                topPanelBinding = null;
            }

            id = R.id.bottom_panel1;
            View bottomPanel = ViewBindings.findChildViewById(rootView, id);
            TwoPanelBinding bottomPanelBinding;
            if (bottomPanel != null) {
                bottomPanelBinding = TwoPanelBinding.bind(bottomPanel);
            } else {
                bottomPanelBinding = null;
            }

            id = R.id.bottom_bar;
            BottomBar bottomBar = (BottomBar) ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.content_layout;
            ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.fragment_container_2;
            FrameLayout previewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (previewContainer == null) {
                break missingId;
            }

            id = R.id.operations_component;
            EditorAutoTuneComponent autoTuneComponent = (EditorAutoTuneComponent) ViewBindings.findChildViewById(rootView, id);
            if (autoTuneComponent == null) {
                break missingId;
            }

            id = R.id.viewrecycler_panel;
            View toolsPanel = ViewBindings.findChildViewById(rootView, id);
            // Unlike the top and bottom panels, the tools panel is required: a missing view breaks
            // out before RecyclerPanelBinding.bind is reached.
            if (toolsPanel == null) {
                break missingId;
            }
            RecyclerPanelBinding toolsPanelBinding = RecyclerPanelBinding.bind(toolsPanel);

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.content_frame;
            // The content_frame id here must belong to a RelativeLayout, whereas the bottom bar
            // layout binds the same id as a FrameLayout; each cast throws ClassCastException if
            // the view's type differs.
            RelativeLayout overlayLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (overlayLayout == null) {
                break missingId;
            }

            ConstraintLayout containerLayout = (ConstraintLayout) rootView;

            // rootView is cast to ConstraintLayout for both root and containerLayout; a root of
            // any other type throws ClassCastException.
            return new EditorPanelBinding((ConstraintLayout) rootView, topPanelBinding, bottomPanelBinding, bottomBar,
                    contentLayout, previewContainer, autoTuneComponent, toolsPanelBinding, recyclerView, overlayLayout,
                    containerLayout);
        }
        // getResourceName turns the id of the failed lookup into its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
