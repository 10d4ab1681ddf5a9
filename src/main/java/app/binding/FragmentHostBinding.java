/*
 * Holds typed references to the fragment host layout: a top panel, a fragment container and a
 * tools panel inside a constraint-layout root. inflate builds the layout and delegates to bind,
 * which requires all three views and throws with the resource name of the first one missing; the
 * two panels are wrapped in their own nested binding classes.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import app.ui.binding.ContainerBinding;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

/**
 * Binding class.
 */
public final class FragmentHostBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Required here, unlike in the editor panel binding, so bind fails rather than leaving it
     * null.
     */
    @NonNull
    public final ContainerBinding topPanel;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    @NonNull
    public final RecyclerPanelBinding toolsPanel;

    /**
     * Same object as root, since bind passes the cast root view for both.
     */
    @NonNull
    public final ConstraintLayout containerLayout;

    private FragmentHostBinding(@NonNull ConstraintLayout root, @NonNull ContainerBinding topPanel,
            @NonNull FragmentContainerView fragmentContainer, @NonNull RecyclerPanelBinding toolsPanel,
            @NonNull ConstraintLayout containerLayout) {
        this.root = root;
        this.topPanel = topPanel;
        this.fragmentContainer = fragmentContainer;
        this.toolsPanel = toolsPanel;
        this.containerLayout = containerLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attachToRoot false, then added manually only when asked; parent must be
        // non-null in that case.
        View root = inflater.inflate(R.layout.fragment_host, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHostBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookup order is top panel, fragment container, tools panel; only the first missing
            // view is reported.
            id = R.id.top_panel1;
            View topPanel = ViewBindings.findChildViewById(rootView, id);
            if (topPanel == null) {
                break missingId;
            }
            // The nested binding is built only after the null check, so it always receives a real
            // view.
            ContainerBinding topPanelBinding = ContainerBinding.bind(topPanel);

            id = R.id.fragment_container_3;
            // The fragment_container_3 view must be a FragmentContainerView, otherwise the cast
            // throws ClassCastException.
            FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.viewrecycler_panel;
            View toolsPanel = ViewBindings.findChildViewById(rootView, id);
            if (toolsPanel == null) {
                break missingId;
            }
            RecyclerPanelBinding toolsPanelBinding = RecyclerPanelBinding.bind(toolsPanel);

            ConstraintLayout containerLayout = (ConstraintLayout) rootView;

            return new FragmentHostBinding((ConstraintLayout) rootView, topPanelBinding, fragmentContainer,
                    toolsPanelBinding, containerLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
