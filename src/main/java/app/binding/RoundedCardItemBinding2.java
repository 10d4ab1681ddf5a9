package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

/**
 * Binds an item with two cards, each holding an image and a text, plus a divider. All seven views
 * are required.
 */
public final class RoundedCardItemBinding2 implements ViewBinding {

    /**
     * Typed as a plain View, so a view of any class with this ID binds.
     */
    @NonNull
    public final View divider;
    @NonNull
    public final RoundedConstraintLayout cardFirst;
    @NonNull
    public final ShapeableImageView imageFirst;
    @NonNull
    public final TextView textFirst;
    @NonNull
    public final RoundedConstraintLayout cardSecond;
    @NonNull
    public final ShapeableImageView imageSecond;
    @NonNull
    public final TextView textSecond;

    private final ConstraintLayout root;

    private RoundedCardItemBinding2(@NonNull ConstraintLayout root,
                                   @NonNull View divider,
                                   @NonNull RoundedConstraintLayout cardFirst,
                                   @NonNull ShapeableImageView imageFirst,
                                   @NonNull TextView textFirst,
                                   @NonNull RoundedConstraintLayout cardSecond,
                                   @NonNull ShapeableImageView imageSecond,
                                   @NonNull TextView textSecond) {
        this.root = root;
        this.divider = divider;
        this.cardFirst = cardFirst;
        this.imageFirst = imageFirst;
        this.textFirst = textFirst;
        this.cardSecond = cardSecond;
        this.imageSecond = imageSecond;
        this.textSecond = textSecond;
    }

    @NonNull
    public static RoundedCardItemBinding2 inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // The parent is used only for layout params. Attaching happens below so the item root is
        // returned.
        View root = inflater.inflate(R.layout.rounded_card_item2, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RoundedCardItemBinding2 bind(@NonNull View view) {
        // The order matters only for error reporting: the first missing ID in this sequence is the
        // one named.
        int id = R.id.icon_view;
        View divider = ViewBindings.findChildViewById(view, id);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.first_rounded_layout;
        // Each card, image and text is found from the root on its own. Nothing checks that an
        // image or text actually sits inside its card.
        RoundedConstraintLayout cardFirst = ViewBindings.findChildViewById(view, id);
        if (cardFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.first_image;
        ShapeableImageView imageFirst = ViewBindings.findChildViewById(view, id);
        if (imageFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.first_text;
        TextView textFirst = ViewBindings.findChildViewById(view, id);
        if (textFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.second_rounded_layout;
        RoundedConstraintLayout cardSecond = ViewBindings.findChildViewById(view, id);
        if (cardSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.second_image_2;
        ShapeableImageView imageSecond = ViewBindings.findChildViewById(view, id);
        if (imageSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.second_text;
        TextView textSecond = ViewBindings.findChildViewById(view, id);
        if (textSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The root is cast only after the seven lookups, so a wrong root type is reported last.
        return new RoundedCardItemBinding2((ConstraintLayout) view, divider, cardFirst, imageFirst,
                textFirst, cardSecond, imageSecond, textSecond);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
