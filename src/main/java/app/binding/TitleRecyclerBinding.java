/*
 * Binds a titled list section whose ConstraintLayout root holds an AppCompatImageView, a
 * RecyclerView and an AppCompatTextView title. bind resolves the three IDs in order and throws for
 * the first one missing. inflate builds the tree from R.layout.title_recycler, optionally attaches
 * it, and returns the bound result.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;

public final class TitleRecyclerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The field is named imageView but is looked up under R.id.more_button.
     */
    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * This field is typed as AppCompatTextView, so the view under R.id.title_view must be of that
     * type or a subclass of it.
     */
    @NonNull
    public final AppCompatTextView titleView;

    private TitleRecyclerBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView imageView,
            @NonNull RecyclerView recyclerView, @NonNull AppCompatTextView titleView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.recyclerView = recyclerView;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleRecyclerBinding bind(@NonNull View rootView) {
        // This keeps the current lookup's ID so the exception can name it.
        int id;
        // Any null result drops to the throw, and only a full set of three views reaches the
        // constructor.
        missingId: {
            // Lookup order is the more button, then the recycler, then the title; if several are
            // missing, this order decides which one is reported.
            id = R.id.more_button;
            AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView != null) {
                id = R.id.recycler_view;
                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = R.id.title_view;
                    AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
                    if (titleView != null) {
                        // The root must be a ConstraintLayout, otherwise the cast throws after the
                        // lookups have succeeded.
                        return new TitleRecyclerBinding((ConstraintLayout) rootView, imageView, recyclerView,
                                titleView);
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static TitleRecyclerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false returns the layout's own root while still letting parent supply layout
        // params; attaching, when requested, is done separately on the next lines.
        View root = inflater.inflate(R.layout.title_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
