/*
 * Inflates or wraps a layout whose root is a SquareFrameLayout holding one ImageView, and exposes
 * both as typed references. inflate always inflates detached, attaches only when asked, and then
 * calls bind. bind requires the image child and casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.SquareFrameLayout;

public final class SquareImageItemBinding implements ViewBinding {

    @NonNull
    public final ImageView image;

    private final SquareFrameLayout root;

    private SquareImageItemBinding(@NonNull SquareFrameLayout root,
                                   @NonNull ImageView image) {
        this.root = root;
        this.image = image;
    }

    /**
     * There is no parent-free overload here. parent must be non-null when attachToParent is true,
     * since addView is called on it.
     */
    @NonNull
    public static SquareImageItemBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // Inflating detached while still passing parent gives the root layout params from the
        // parent without attaching it twice.
        View root = inflater.inflate(R.layout.square_image_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SquareImageItemBinding bind(@NonNull View view) {
        int id = R.id.image_2;
        ImageView image = ViewBindings.findChildViewById(view, id);
        if (image == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // Throws ClassCastException unless view is a SquareFrameLayout. This runs only after the
        // image lookup succeeds.
        return new SquareImageItemBinding((SquareFrameLayout) view, image);
    }

    @NonNull
    @Override
    public SquareFrameLayout getRoot() {
        return root;
    }
}
