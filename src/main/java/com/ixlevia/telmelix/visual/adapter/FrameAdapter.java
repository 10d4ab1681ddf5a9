package com.ixlevia.telmelix.visual.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.ColorPaletteView;

import app.pager.BaseRecyclerAdapter;

/**
 * The colours a simple or SVG frame can take: the frame's current colour first, then the main
 * palette. A click reaches the screen's MiniatureClickListener with the swatch's position; the
 * selected swatch is drawn opaque, the others faded.
 */
public class FrameAdapter extends BaseRecyclerAdapter<FrameAdapter.ColorHolder> {
    private int currentColor;

    public FrameAdapter(Context context) {
        super(context);
    }

    public void setCurrentColor(int color) {
        currentColor = color;
    }

    public int getColorAt(int position) {
        return position == 0 ? currentColor : ColorPaletteView.mainPaletteValues[position - 1];
    }

    @Override
    public int getItemCount() {
        return ColorPaletteView.mainPaletteValues.length + 1;
    }

    /**
     * Positions are the swatch indexes themselves.
     */
    @Override
    public int toAdapterPosition(int index) {
        return index;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = parent.getResources().getDimensionPixelSize(R.dimen.miniature_size);
        View swatch = new View(parent.getContext());
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        swatch.setOnClickListener(this);
        return new ColorHolder(swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        holder.itemView.setBackgroundColor(getColorAt(position));
        holder.itemView.setTag(position);
        bindSelection(holder, position);
    }

    @Override
    public void bindSelection(ColorHolder holder, int position) {
        boolean selected = position == selectedPosition;
        holder.itemView.setSelected(selected);
        holder.itemView.setAlpha(selected ? 1f : 0.6f);
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        ColorHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
