/*
 * Holds an image button and its text label from a layout whose root is a LinearLayoutCompat.
 * inflate produces the view tree and always finishes in bind, which looks both children up by id
 * and throws naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

/**
 * Binding class.
 */
public final class ImageButtonTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat root;

    @NonNull
    public final ImageButton imageButton;

    @NonNull
    public final TextView textView;

    private ImageButtonTextBinding(@NonNull LinearLayoutCompat root, @NonNull ImageButton imageButton,
            @NonNull TextView textView) {
        this.root = root;
        this.imageButton = imageButton;
        this.textView = textView;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return root;
    }

    @NonNull
    public static ImageButtonTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params here; the root joins it afterwards, and only when
        // attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.image_button_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageButtonTextBinding bind(@NonNull View rootView) {
        // Lookups run in field order, image_button_2 then text_view_4, and break out on the first
        // null.
        int id;
        missingId: {
            id = R.id.image_button_2;
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

            id = R.id.text_view_4;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The root must be a LinearLayoutCompat; both children are known non-null by this
            // point.
            return new ImageButtonTextBinding((LinearLayoutCompat) rootView, imageButton, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
