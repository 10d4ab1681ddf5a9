/*
 * Inflates or wraps the fragment_container layout and gives callers typed references to its header
 * and its fragment host. Both inflate overloads end in bind. bind finds each required child by ID
 * and throws a NullPointerException naming the first missing resource. It then builds a holder
 * around the ConstraintLayout root whose references never change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import com.ixlevia.telmelix.R;

public final class FragmentContainerBinding implements ViewBinding {

    @NonNull
    public final ContainerBinding headerBinding;
    @NonNull
    public final FragmentContainerView fragmentContainer;

    private final ConstraintLayout root;

    private FragmentContainerBinding(@NonNull ConstraintLayout root,
                                     @NonNull ContainerBinding headerBinding,
                                     @NonNull FragmentContainerView fragmentContainer) {
        this.root = root;
        this.headerBinding = headerBinding;
        this.fragmentContainer = fragmentContainer;
    }

    @NonNull
    public static FragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent-derived layout params and is never
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentContainerBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // Always inflates detached, and attaching is done separately below. Passing parent still
        // lets the inflater build layout params for the root. parent must be non-null whenever
        // attachToParent is true, because addView is called on it directly.
        View root = inflater.inflate(R.layout.fragment_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentContainerBinding bind(@NonNull View view) {
        // The header is resolved first, so if both children are absent the exception names this
        // ID.
        int id = R.id.top_panel1;
        View header = ViewBindings.findChildViewById(view, id);
        if (header == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The header view is passed to ContainerBinding.bind, and the resulting nested binding is
        // stored instead of the raw view.
        ContainerBinding headerBinding = ContainerBinding.bind(header);
        id = R.id.fragment_container_3;
        FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(view, id);
        if (fragmentContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The cast requires a ConstraintLayout root and throws ClassCastException otherwise. It
        // runs only after both lookups succeed.
        return new FragmentContainerBinding((ConstraintLayout) view, headerBinding, fragmentContainer);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
