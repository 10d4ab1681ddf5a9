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

/**
 * Binds a preset tile made of a title, an overlay image and a card.
 */
public final class PresetItemBinding2 implements ViewBinding {

    /**
     * The same object as root, exposed under a second name.
     */
    @NonNull
    public final ConstraintLayout content;
    @NonNull
    public final TextView title;
    @NonNull
    public final PresetOverlayImageView overlayImage;
    @NonNull
    public final CardView card;
    @NonNull
    public final TextView debugText;

    private final ConstraintLayout root;

    private PresetItemBinding2(@NonNull ConstraintLayout root,
                              @NonNull ConstraintLayout content,
                              @NonNull TextView title,
                              @NonNull PresetOverlayImageView overlayImage,
                              @NonNull CardView card,
                              @NonNull TextView debugText) {
        this.root = root;
        this.content = content;
        this.title = title;
        this.overlayImage = overlayImage;
        this.card = card;
        this.debugText = debugText;
    }

    @NonNull
    public static PresetItemBinding2 inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // The parent is used only for layout params. A true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.preset_item2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PresetItemBinding2 bind(@NonNull View view) {
        // Unlike the other bindings, the cast happens first here. A wrong root type throws
        // ClassCastException before any child lookup.
        ConstraintLayout content = (ConstraintLayout) view;
        int id = R.id.text_view_5;
        TextView title = ViewBindings.findChildViewById(view, id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.overlay_image;
        PresetOverlayImageView overlayImage = ViewBindings.findChildViewById(view, id);
        if (overlayImage == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.card_view_2;
        CardView card = ViewBindings.findChildViewById(view, id);
        if (card == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.debug_text;
        TextView debugText = ViewBindings.findChildViewById(view, id);
        if (debugText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // content is passed twice, so root and content are one view. A change through either name
        // affects both.
        return new PresetItemBinding2(content, content, title, overlayImage, card, debugText);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
