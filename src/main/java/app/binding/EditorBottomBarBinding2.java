package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorRotateView;

import app.ui.binding.ContainerBinding;
import app.ui.binding.EditorPanelBinding;
import app.ui.binding.TwoPanelBinding;

/**
 * Binds the editor screen: bottom bar, rotate view, list panel, list and tools panel. The header
 * and footer includes are optional; everything else is required.
 */
public final class EditorBottomBarBinding2 implements ViewBinding {

    /**
     * Null when the header include is absent from this layout variant.
     */
    @Nullable
    public final ContainerBinding headerBinding;
    /**
     * Null when the footer include is absent.
     */
    @Nullable
    public final TwoPanelBinding footerBinding;
    @NonNull
    public final BottomBar bottomBar;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final View shadow;
    @NonNull
    public final EditorRotateView rotateView;
    @NonNull
    public final EditorPanelBinding recyclerPanel;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final RelativeLayout toolsPanel;
    /**
     * Always the same view as root.
     */
    @NonNull
    public final ConstraintLayout rootContent;

    private final ConstraintLayout root;

    private EditorBottomBarBinding2(@NonNull ConstraintLayout root,
                                   @Nullable ContainerBinding headerBinding,
                                   @Nullable TwoPanelBinding footerBinding,
                                   @NonNull BottomBar bottomBar,
                                   @NonNull ConstraintLayout contentLayout,
                                   @NonNull View shadow,
                                   @NonNull EditorRotateView rotateView,
                                   @NonNull EditorPanelBinding recyclerPanel,
                                   @NonNull RecyclerView recyclerView,
                                   @NonNull RelativeLayout toolsPanel,
                                   @NonNull ConstraintLayout rootContent) {
        this.root = root;
        this.headerBinding = headerBinding;
        this.footerBinding = footerBinding;
        this.bottomBar = bottomBar;
        this.contentLayout = contentLayout;
        this.shadow = shadow;
        this.rotateView = rotateView;
        this.recyclerPanel = recyclerPanel;
        this.recyclerView = recyclerView;
        this.toolsPanel = toolsPanel;
        this.rootContent = rootContent;
    }

    @NonNull
    public static EditorBottomBarBinding2 inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not resolved against a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorBottomBarBinding2 inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // The parent is passed for layout params only. Attaching is done separately so the
        // inflated root is what gets bound.
        View root = inflater.inflate(R.layout.editor_bottom_bar2, parent, false);
        // A true attachToParent requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditorBottomBarBinding2 bind(@NonNull View view) {
        // Included layouts that may be absent in some configurations
        int id = R.id.top_panel1;
        // The optional lookups come first and cannot throw, so a missing include never stops the
        // required checks below.
        View header = ViewBindings.findChildViewById(view, id);
        ContainerBinding headerBinding = header != null ? ContainerBinding.bind(header) : null;
        id = R.id.bottom_panel1;
        View footer = ViewBindings.findChildViewById(view, id);
        TwoPanelBinding footerBinding = footer != null ? TwoPanelBinding.bind(footer) : null;
        id = R.id.bottom_bar;
        BottomBar bottomBar = ViewBindings.findChildViewById(view, id);
        if (bottomBar == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.content_layout;
        ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
        if (contentLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.fragment_container_2;
        View shadow = ViewBindings.findChildViewById(view, id);
        if (shadow == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.operations_component;
        EditorRotateView rotateView = ViewBindings.findChildViewById(view, id);
        if (rotateView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.viewrecycler_panel;
        // The include is checked as a plain View before the nested bind, so its absence reports
        // this ID rather than one inside the panel.
        View recyclerPanel = ViewBindings.findChildViewById(view, id);
        if (recyclerPanel == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        EditorPanelBinding recyclerPanelBinding = EditorPanelBinding.bind(recyclerPanel);
        // Looked up from the root, on its own and separately from recyclerPanel.
        id = R.id.recycler_view;
        RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.content_frame;
        RelativeLayout toolsPanel = ViewBindings.findChildViewById(view, id);
        if (toolsPanel == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The cast runs after all lookups. The single reference is then passed as both root and
        // rootContent.
        ConstraintLayout rootContent = (ConstraintLayout) view;
        return new EditorBottomBarBinding2(rootContent, headerBinding, footerBinding, bottomBar,
                contentLayout, shadow, rotateView, recyclerPanelBinding, recyclerView, toolsPanel, rootContent);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
