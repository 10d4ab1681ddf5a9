/*
 * Holds typed references to the views of the app_bar_search layout, whose root is a LinearLayout
 * containing an app bar, a text view, a recycler, an edit text, an image button and a toolbar.
 * inflate builds the tree, optionally adds it to a parent, and passes the root to bind. bind looks
 * up each child by ID in a fixed order. It returns a binding only when every child is found, and
 * otherwise throws naming the first ID that was absent. All fields are final and set once in the
 * private constructor, which only bind calls.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;

public final class AppBarSearchBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final TextView textView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final EditText editText;

    @NonNull
    public final ImageButton button;

    @NonNull
    public final Toolbar toolbar;

    private AppBarSearchBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
            @NonNull TextView textView, @NonNull RecyclerView recyclerView, @NonNull EditText editText,
            @NonNull ImageButton button, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.textView = textView;
        this.recyclerView = recyclerView;
        this.editText = editText;
        this.button = button;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppBarSearchBinding bind(@NonNull View rootView) {
        // id is declared outside the labelled block so that, after a failed lookup, it still holds
        // the ID being searched for and the exception message can name it.
        int id;
        // Any null lookup falls out of the nested ifs to the single throw below, while full
        // success returns from the innermost branch; reordering the lookups changes which ID is
        // reported when several are missing.
        missingId: {
            id = R.id.app_bar_2;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                id = R.id.text_view;
                TextView textView = ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    id = R.id.recycler_view;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                    if (recyclerView != null) {
                        id = R.id.edit_text;
                        EditText editText = ViewBindings.findChildViewById(rootView, id);
                        if (editText != null) {
                            id = R.id.button;
                            ImageButton button = ViewBindings.findChildViewById(rootView, id);
                            if (button != null) {
                                id = R.id.toolbar;
                                Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                if (toolbar != null) {
                                    // The cast requires the root to be a LinearLayout; any other
                                    // root type fails here with ClassCastException rather than
                                    // with the missing-view message.
                                    return new AppBarSearchBinding((LinearLayout) rootView, appBar, textView,
                                            recyclerView, editText, button, toolbar);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName turns the numeric ID into its package:type/name form, so a missing
        // toolbar is reported by the toolbar ID's name rather than a bare integer.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static AppBarSearchBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing no parent means no parent layout params are generated for the root and nothing
        // is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppBarSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with false makes inflate return the layout's own root instead of the parent,
        // and parent is still used to build layout params; attaching happens separately below so
        // bind always receives that root.
        View root = inflater.inflate(R.layout.app_bar_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
