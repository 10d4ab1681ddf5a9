package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder that an adapter binds with one item of its list. It keeps the bound item until the
 * holder is unbound or recycled; subclasses show the item's data in their views.
 */
public class BindableViewHolder<T> extends RecyclerView.ViewHolder {
    private T boundItem;

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    /** Binds the holder to an item. */
    public void bind(T item) {
        boundItem = item;
    }

    /** Same as {@link #bind}, for adapters that bind through this name. */
    public void bindItem(T item) {
        bind(item);
    }

    /** A partial update of the bound item; without a holder-specific handling it binds again. */
    public void bindPayload(T item, Object payload) {
        bind(item);
    }

    public T getBoundItem() {
        return boundItem;
    }

    /** Releases the bound item when the holder leaves the screen. */
    public void unbind() {
        boundItem = null;
    }

    /** Called by the adapter when the holder is recycled. */
    public void recycle() {
        unbind();
    }
}
