/*
 * Receives a view holder with its position at bind, recycle, detach and tap; the tap callback
 * returns a boolean.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderCallback<VH extends RecyclerView.ViewHolder> {
    void onBindHolder(VH holder, int position);

    void onRecycleHolder(VH holder, int position);

    void onDetachHolder(VH holder, int position);

    boolean onHolderTap(VH holder, int position);
}
