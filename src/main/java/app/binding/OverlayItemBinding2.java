/*
 * Binds an overlay list item whose ConstraintLayout root holds a TextView, a
 * PresetOverlayImageView and a CardView, and exposes the root a second time as container. bind
 * casts the root first and then checks the three children in order, throwing for the first one
 * missing. inflate builds the tree from R.layout.overlay_item2 and returns the bound result.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.presets.PresetOverlayImageView;

public final class OverlayItemBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * This is the root view itself rather than a child, so it is the same object that getRoot()
     * returns.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView textView;

    @NonNull
    public final PresetOverlayImageView overlayImage;

    @NonNull
    public final CardView cardView;

    private OverlayItemBinding2(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
            @NonNull TextView textView, @NonNull PresetOverlayImageView overlayImage,
            @NonNull CardView cardView) {
        this.rootView = rootView;
        this.container = container;
        this.textView = textView;
        this.overlayImage = overlayImage;
        this.cardView = cardView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayItemBinding2 bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast runs before any lookup, so a root of the wrong type fails with
            // ClassCastException before any missing child is reported.
            ConstraintLayout container = (ConstraintLayout) rootView;
            // The lookups follow text, overlay image, then card; when several are missing, the
            // earliest one in that order is the one reported.
            id = R.id.text_view_5;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView != null) {
                id = R.id.overlay_image;
                PresetOverlayImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
                if (overlayImage != null) {
                    id = R.id.card_view_2;
                    CardView cardView = ViewBindings.findChildViewById(rootView, id);
                    if (cardView != null) {
                        // The root is cast again here, and the cast yields the same object as
                        // container.
                        return new OverlayItemBinding2((ConstraintLayout) rootView, container, textView, overlayImage,
                                cardView);
                    }
                }
            }
            break missingId;
        }
        // id holds the last ID tried, which is the missing one.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static OverlayItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false returns the item's own root, and attaching, when requested, is done
        // separately so bind always receives that root.
        View root = inflater.inflate(R.layout.overlay_item2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
