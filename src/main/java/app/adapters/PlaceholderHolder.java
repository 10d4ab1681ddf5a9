package app.adapters;

import android.view.View;

/**
 * The holder of a list's thin placeholder bar. root is the inflated bar, which the adapter makes
 * clickable and pads.
 */
public class PlaceholderHolder<T> extends BindableViewHolder<T> {
    public final View root;

    public PlaceholderHolder(View view) {
        super(view);
        root = view;
    }
}
