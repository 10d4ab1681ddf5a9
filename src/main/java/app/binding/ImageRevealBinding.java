/*
 * Binds a FrameLayout root holding two ImageReveal views and an AppCompatImageView. There is no
 * inflate, so callers pass an already inflated tree to bind. bind checks the three IDs in order,
 * returning a binding when all exist and otherwise throwing for the first one missing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.ImageReveal;

public final class ImageRevealBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * The two ImageReveal fields share a type but come from distinct IDs, R.id.reveal_first and
     * R.id.reveal_second, so they are never the same view.
     */
    @NonNull
    public final ImageReveal revealFirst;

    @NonNull
    public final ImageReveal revealSecond;

    @NonNull
    public final AppCompatImageView adImage;

    private ImageRevealBinding(@NonNull FrameLayout rootView, @NonNull ImageReveal revealFirst,
            @NonNull ImageReveal revealSecond, @NonNull AppCompatImageView adImage) {
        this.rootView = rootView;
        this.revealFirst = revealFirst;
        this.revealSecond = revealSecond;
        this.adImage = adImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageRevealBinding bind(@NonNull View rootView) {
        // This keeps the ID being tried so that the throw can name it.
        int id;
        // A failed lookup exits this block to the throw, while success returns from the innermost
        // branch.
        missingId: {
            id = R.id.reveal_first;
            ImageReveal revealFirst = ViewBindings.findChildViewById(rootView, id);
            if (revealFirst != null) {
                id = R.id.reveal_second;
                ImageReveal revealSecond = ViewBindings.findChildViewById(rootView, id);
                if (revealSecond != null) {
                    id = R.id.ad_image;
                    AppCompatImageView adImage = ViewBindings.findChildViewById(rootView, id);
                    if (adImage != null) {
                        // The root must be a FrameLayout for this cast to succeed.
                        return new ImageRevealBinding((FrameLayout) rootView, revealFirst, revealSecond, adImage);
                    }
                }
            }
            break missingId;
        }
        // If both reveal views are missing, only R.id.reveal_first is reported, because it is
        // checked first.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
