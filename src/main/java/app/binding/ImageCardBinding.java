/*
 * Binds an image card whose ConstraintLayout root holds one required AppCompatImageView. With only
 * one child to find, bind checks it directly and needs no labelled block. inflate creates the tree
 * from R.layout.image_card and returns the bound result.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class ImageCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView imageView;

    /**
     * This is the root view under a second name, not a separate child.
     */
    @NonNull
    public final ConstraintLayout container;

    private ImageCardBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView imageView,
            @NonNull ConstraintLayout container) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.container = container;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageCardBinding bind(@NonNull View rootView) {
        // R.id.image_view_4 is the only lookup, and a null result throws immediately with that
        // ID's resource name.
        int id = R.id.image_view_4;
        AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }

        // The root is reused as container, so container and getRoot() return the same object. A
        // root that is not a ConstraintLayout throws ClassCastException here.
        ConstraintLayout container = (ConstraintLayout) rootView;
        return new ImageCardBinding((ConstraintLayout) rootView, imageView, container);
    }

    @NonNull
    public static ImageCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes inflate return the card's root while still using parent for layout
        // params; attaching, if asked for, happens on the next lines.
        View root = inflater.inflate(R.layout.image_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
