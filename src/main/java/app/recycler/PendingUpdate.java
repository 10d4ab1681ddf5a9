/*
 * Groups an adapter, position and payload as one update. isPending is true only when an adapter is
 * set and the position is not NO_POSITION, and clear resets all three.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public class PendingUpdate {
    public int position = RecyclerView.NO_POSITION;

    public RecyclerView.Adapter adapter;

    public Object payload;

    public void clear() {
        adapter = null;
        payload = null;
        position = RecyclerView.NO_POSITION;
    }

    public boolean isPending() {
        return adapter != null && position != RecyclerView.NO_POSITION;
    }
}
