/*
 * Binds a ConstraintLayout that holds an included header sub-layout and a RecyclerView. bind
 * resolves the include, wraps it in a nested HeaderPanelBinding, and then finds the recycler.
 * Either lookup failing throws with the missing ID's name.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import app.ui.binding.HeaderPanelBinding;

public final class HeaderRecyclerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final HeaderPanelBinding includeHeader;

    @NonNull
    public final RecyclerView recyclerView;

    private HeaderRecyclerBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderPanelBinding includeHeader,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.includeHeader = includeHeader;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderRecyclerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.include_header;
            // This lookup returns the root of the included layout, which is then handed to
            // HeaderPanelBinding.bind to build a nested binding scoped to that sub-tree.
            View includeHeader = ViewBindings.findChildViewById(rootView, id);
            if (includeHeader != null) {
                HeaderPanelBinding bindIncludeHeader = HeaderPanelBinding.bind(includeHeader);
                // The recycler is resolved only after the header binding has been built, so a
                // missing header is reported ahead of a missing recycler.
                id = R.id.recycler_view;
                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    // The cast requires a ConstraintLayout root, and the nested binding is stored
                    // as a binding object rather than a view.
                    return new HeaderRecyclerBinding((ConstraintLayout) rootView, bindIncludeHeader, recyclerView);
                }
            }
            break missingId;
        }
        // The message names whichever of the two IDs was last tried.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
