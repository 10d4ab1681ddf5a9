/*
 * Wraps a layout whose root is itself an InstrumentListWithBannersView and which has no child
 * views to look up. inflate builds it from R.layout.instrument_list, optionally attaches it, and
 * passes the root to bind, which only checks and casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.main.view.InstrumentListWithBannersView;

public final class InstrumentListBinding implements ViewBinding {
    @NonNull
    private final InstrumentListWithBannersView rootView;

    private InstrumentListBinding(@NonNull InstrumentListWithBannersView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public InstrumentListWithBannersView getRoot() {
        return rootView;
    }

    @NonNull
    public static InstrumentListBinding bind(@NonNull View rootView) {
        // bind performs no child lookups, so this null test and the cast below are its only
        // checks.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other class fails here with ClassCastException.
        return new InstrumentListBinding((InstrumentListWithBannersView) rootView);
    }

    @NonNull
    public static InstrumentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false returns the layout's root instead of the parent, so the object cast in
        // bind is the custom view.
        View root = inflater.inflate(R.layout.instrument_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
