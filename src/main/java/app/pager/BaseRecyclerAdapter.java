/*
 * Base for adapters that keep one selected index and report clicks to a MiniatureClickListener.
 * setSelectedPosition stores the index and notifies both the new and the old adapter positions
 * with SELECTION_PAYLOAD, and the payload bind turns that into a call to bindSelection alone.
 * Subclasses supply toAdapterPosition to map indexes and override bindSelection, which is empty
 * here. Clicks read an Integer position from the view tag, and applyTint and clearTint set or
 * remove a cached selection tint on an ImageView.
 */
package app.pager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorRes2;

import com.ixlevia.telmelix.visual.components.MiniatureClickListener;

import java.util.List;

/**
 * Base class for RecyclerView adapters that keep a selected position and
 * forward item clicks to a {@link MiniatureClickListener}
 *
 * @param <T> View holder type
 */
public abstract class BaseRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> implements View.OnClickListener, View.OnTouchListener {
    protected Context context;
    /**
     * Null when the context is not a MiniatureClickListener and none has been set; onClick then
     * does nothing.
     */
    protected MiniatureClickListener selectionListener;

    /**
     * -1 means nothing is selected; the value is kept in the caller's index space, not as an
     * adapter position.
     */
    protected int selectedPosition = -1;
    /**
     * Loaded on the first applyTint call and reused afterwards.
     */
    protected ColorStateList tintList;

    /**
     * Instantiates new adapter with a {@link Context} provided;
     * if the context is a {@link MiniatureClickListener}, it is used as {@link app.pager.BaseRecyclerAdapter#selectionListener}
     *
     * @param context Adapter context
     */
    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        if (context instanceof MiniatureClickListener) {
            selectionListener = (MiniatureClickListener) context;
        }
    }

    /**
     * Releases the {@link app.pager.BaseRecyclerAdapter#selectionListener}
     */
    public void clearSelectionListener() {
        selectionListener = null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Binds the selection state of the holder at the given position
     *
     * @param itemHolder View holder
     * @param position Item position
     */
    public void bindSelection(T itemHolder, int position) {

    }

    /**
     * Converts an item index to an adapter position
     *
     * @param favoritesIndex Index to adapt
     * @return Returns an adapted index, or a negative value if there is none
     */
    public abstract int toAdapterPosition(int favoritesIndex);

    protected void clearTint(@NonNull ImageView imageView) {
        ImageViewCompat.setImageTintList(imageView, null);
    }

    protected void applyTint(@NonNull ImageView imageView) {
        if (tintList == null) {
            tintList = AppCompatResources.getColorStateList(context, ColorRes2.selectionTint);
        }

        ImageViewCompat.setImageTintList(imageView, tintList);
        // Tinting also clears the view's selected state.
        imageView.setSelected(false);
    }

    @Override
    public abstract void onBindViewHolder(@NonNull T holder, int position);

    /**
     * Sets the {@link app.pager.BaseRecyclerAdapter#selectionListener}
     *
     * @param selectionListener Listener to bind
     */
    public void setSelectionListener(MiniatureClickListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Sets new item selected position and notifies the adapter about
     * the newly selected and the previously selected items
     *
     * @param position Index of selected item position
     */
    public void setSelectedPosition(int position) {
        int newPosition = toAdapterPosition(position);
        // The old index is converted before selectedPosition is overwritten; with the order
        // swapped, both notifications would target the new row.
        int oldPosition = toAdapterPosition(selectedPosition);
        selectedPosition = position;
        // An index that maps to a negative position is not notified. Selecting the same index
        // again notifies that row twice.
        if (newPosition > -1) {
            notifyItemChanged(newPosition, "SELECTION_PAYLOAD");
        }
        if (oldPosition > -1) {
            notifyItemChanged(oldPosition, "SELECTION_PAYLOAD");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object o : payloads) {
                // Other payloads are ignored here.
                if ("SELECTION_PAYLOAD".equals(o)) {
                    bindSelection(holder, position);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Defaults to 0 when the view has no tag; a tag that is not an Integer makes the cast
        // throw.
        int position = 0;
        if (selectionListener != null) {
            if (v.getTag() != null) {
                position = (int) v.getTag();
            }
            // Passes this adapter, the view, the position and the view's id.
            selectionListener.onMiniatureClick(this, v, position, v.getId());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so touch events are never consumed here.
        return false;
    }
}
