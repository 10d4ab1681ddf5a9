package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding class.
 */
public final class TitledRecyclerBinding2 implements ViewBinding {
    @NonNull
    private final RoundedConstraintLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView textView;

    @NonNull
    public final AppCompatTextView titleView;

    private TitledRecyclerBinding2(@NonNull RoundedConstraintLayout root, @NonNull RecyclerView recyclerView,
            @NonNull TextView textView, @NonNull AppCompatTextView titleView) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.textView = textView;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public RoundedConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates without attaching and adds the view afterwards, so bind always gets the inflated
     * root, never the parent. When attachToParent is true, parent must be non-null or addView
     * throws.
     */
    @NonNull
    public static TitledRecyclerBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.titled_recycler2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TitledRecyclerBinding2 bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks out with id still set to that lookup's ID, so the first missing
        // view in this order is the one named in the exception.
        missingId: {
            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.edit_text;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.title_view;
            AppCompatTextView titleView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // rootView must be a RoundedConstraintLayout, or this cast throws ClassCastException.
            return new TitledRecyclerBinding2((RoundedConstraintLayout) rootView, recyclerView, textView, titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
