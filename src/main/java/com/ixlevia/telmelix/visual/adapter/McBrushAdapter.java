package com.ixlevia.telmelix.visual.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.utils.MCBrushStore;
import com.ixlevia.telmelix.visual.components.OnItemClickListener;

/**
 * The brushes of MCBrushStore as dots of their own size and shape, led by an "add brush" button
 * while a custom brush slot is free. Taps go to the context when it is an OnItemClickListener,
 * with the brush index as id. In erase mode only fully opaque brushes are enabled, since erasing
 * uses an opaque brush.
 */
public class McBrushAdapter extends RecyclerView.Adapter<McBrushAdapter.BrushHolder> implements View.OnClickListener {
    private final Context context;
    private final int itemSize;
    private int selectedId;
    private boolean eraseMode;
    private boolean addButton;

    public McBrushAdapter(Context context, int itemSize) {
        this.context = context;
        this.itemSize = itemSize;
        addButton = MCBrushStore.getInstance().findFreeId() != -1;
    }

    public boolean hasAddButton() {
        return addButton;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * @param id the index of the brush in MCBrushStore
     */
    public void setSelected(int id) {
        int old = selectedId;
        selectedId = id;
        notifyItemChanged(toPosition(old));
        notifyItemChanged(toPosition(id));
    }

    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
        notifyDataSetChanged();
    }

    /**
     * Reads the brushes again, after one was added, changed or removed.
     */
    public void refresh() {
        addButton = MCBrushStore.getInstance().findFreeId() != -1;
        notifyDataSetChanged();
    }

    private int toPosition(int id) {
        return addButton ? id + 1 : id;
    }

    @Override
    public int getItemCount() {
        return MCBrushStore.getInstance().getBrushCount() + (addButton ? 1 : 0);
    }

    @NonNull
    @Override
    public BrushHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setOnClickListener(this);
        return new BrushHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BrushHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setTag(position);
        if (addButton && position == 0) {
            view.setId(R.id.add_brush);
            view.setImageResource(R.drawable.ic_add);
            view.setSelected(false);
            view.setEnabled(true);
            view.setAlpha(1f);
            return;
        }
        int id = addButton ? position - 1 : position;
        MCBrush brush = MCBrushStore.getInstance().getBrushAt(id);
        view.setId(View.NO_ID);
        view.setImageBitmap(drawBrush(brush));
        view.setSelected(id == selectedId);
        boolean enabled = !eraseMode || brush.getOpacity() == 255;
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * The brush's dot, scaled down when it is larger than the item.
     */
    private Bitmap drawBrush(MCBrush brush) {
        Bitmap bitmap = Bitmap.createBitmap(itemSize, itemSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float diameter = brush.getRadius() * 2f;
        if (diameter > itemSize) {
            float scale = itemSize / diameter;
            canvas.scale(scale, scale, itemSize / 2f, itemSize / 2f);
        }
        brush.drawDot(canvas, itemSize / 2, itemSize / 2);
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        if (!view.isEnabled()) {
            return;
        }
        long id = addButton ? position - 1 : position;
        if (context instanceof OnItemClickListener) {
            ((OnItemClickListener) context).onItemClick(this, view, position, id);
        }
    }

    static class BrushHolder extends RecyclerView.ViewHolder {
        BrushHolder(View itemView) {
            super(itemView);
        }
    }
}
