/*
 * Extends HolderCallback with binding a PendingUpdate at a position, attaching a list of adapters,
 * and releasing.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface ReleasableHolderCallback<VH extends RecyclerView.ViewHolder> extends HolderCallback<VH> {
    void bindPending(PendingUpdate pendingUpdate, int position);

    void attachAdapters(List<RecyclerView.Adapter> adapters);

    void release();
}
