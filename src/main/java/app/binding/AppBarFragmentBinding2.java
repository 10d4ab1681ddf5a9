package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

/**
 * Holds the views of one inflated layout so callers need no repeated lookups. Every field is final
 * and fixed once bind returns.
 */
public final class AppBarFragmentBinding2 implements ViewBinding {

    @NonNull
    public final AppBarLayout appBar;
    /**
     * Null when this layout variant has no header include, so callers must check it before use.
     */
    @Nullable
    public final ContainerBinding innerPanel;
    /**
     * Null when the footer include is absent, by the same rule as innerPanel.
     */
    @Nullable
    public final TwoPanelBinding innerFooter;
    @NonNull
    public final FragmentContainerView fragmentContainer;
    @NonNull
    public final Toolbar toolbar;

    private final ConstraintLayout root;

    private AppBarFragmentBinding2(@NonNull ConstraintLayout root,
                                  @NonNull AppBarLayout appBar,
                                  @Nullable ContainerBinding innerPanel,
                                  @Nullable TwoPanelBinding innerFooter,
                                  @NonNull FragmentContainerView fragmentContainer,
                                  @NonNull Toolbar toolbar) {
        this.root = root;
        this.appBar = appBar;
        this.innerPanel = innerPanel;
        this.innerFooter = innerFooter;
        this.fragmentContainer = fragmentContainer;
        this.toolbar = toolbar;
    }

    @NonNull
    public static AppBarFragmentBinding2 inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not resolved against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppBarFragmentBinding2 inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The parent is passed only so layout params are generated. Attaching is done below so
        // this always returns the inflated root, never the parent.
        View root = inflater.inflate(R.layout.app_bar_fragment2, parent, false);
        // A true attachToParent requires a non-null parent, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppBarFragmentBinding2 bind(@NonNull View view) {
        int id = R.id.app_bar_3;
        // Each required lookup that finds nothing aborts binding with a NullPointerException
        // naming that resource.
        AppBarLayout appBar = ViewBindings.findChildViewById(view, id);
        if (appBar == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // Included layouts that may be absent in some configurations
        id = R.id.top_panel1;
        // A missing include is tolerated here and leaves the field null instead of throwing.
        View header = ViewBindings.findChildViewById(view, id);
        ContainerBinding innerPanel = header != null ? ContainerBinding.bind(header) : null;
        id = R.id.bottom_panel1;
        View footerView = ViewBindings.findChildViewById(view, id);
        TwoPanelBinding footer = footerView != null ? TwoPanelBinding.bind(footerView) : null;
        id = R.id.fragment_container_3;
        FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(view, id);
        if (fragmentContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(view, id);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The cast throws ClassCastException if view is not a ConstraintLayout. It runs only after
        // every required child was found.
        return new AppBarFragmentBinding2((ConstraintLayout) view, appBar, innerPanel, footer, fragmentContainer,
                toolbar);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
