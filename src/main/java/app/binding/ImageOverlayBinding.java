/*
 * Holds the single image view of an overlay layout whose root is a RoundedConstraintLayout.
 * inflate builds the layout and hands it to bind, which requires the overlay_image child and
 * throws naming it when absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding class.
 */
public final class ImageOverlayBinding implements ViewBinding {
    @NonNull
    private final RoundedConstraintLayout root;

    @NonNull
    public final AppCompatImageView imageView;

    private ImageOverlayBinding(@NonNull RoundedConstraintLayout root, @NonNull AppCompatImageView imageView) {
        this.root = root;
        this.imageView = imageView;
    }

    @Override
    @NonNull
    public RoundedConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImageOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params here; the root is added afterwards, and only when
        // attachToParent is true, which also requires a non-null parent.
        View root = inflater.inflate(R.layout.image_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageOverlayBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.overlay_image;
            AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout's root is some other view
            // type.
            return new ImageOverlayBinding((RoundedConstraintLayout) rootView, imageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
