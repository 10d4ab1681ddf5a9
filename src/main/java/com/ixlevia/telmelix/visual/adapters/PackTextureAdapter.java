package com.ixlevia.telmelix.visual.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.utils.GradientManager;

import java.util.Vector;

/**
 * Grid adapter of the gradients in the empty layer dialog. The library grid lists the gradient
 * types first (a cell whose view id is the type opens it) and then the library gradients; a type's
 * own grid starts with a back cell. Each gradient cell's view id is the gradient id.
 */
public class PackTextureAdapter extends BaseAdapter {
    private Vector<Miniature> gradients;
    private final Vector<Integer> types;
    private final int columnWidth;
    private final boolean inPack;
    private int selectedId = -1;
    private int selectedPosition = -1;

    public PackTextureAdapter(Vector<Miniature> gradients, Vector<Integer> types, int columnWidth) {
        this.gradients = gradients;
        this.types = types;
        this.columnWidth = columnWidth;
        this.inPack = false;
    }

    public PackTextureAdapter(Vector<Miniature> gradients, int columnWidth, boolean inPack) {
        this.gradients = gradients;
        this.types = new Vector<>();
        this.columnWidth = columnWidth;
        this.inPack = inPack;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** The back cell in a type's grid, or the type cells of the library grid. */
    private int leadingCells() {
        return inPack ? 1 : types.size();
    }

    /** The grid position of the gradient with this id, or -1. */
    public int getPosition(int id) {
        for (int i = 0; i < gradients.size(); i++) {
            if (gradients.get(i).getId() == id) {
                return i + leadingCells();
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return gradients.size() + leadingCells();
    }

    @Override
    public Miniature getItem(int position) {
        int index = position - leadingCells();
        return index >= 0 ? gradients.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return cellId(position);
    }

    private int cellId(int position) {
        if (position >= leadingCells()) {
            return gradients.get(position - leadingCells()).getId();
        }
        return inPack ? R.id.back_button : types.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int id = cellId(position);
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        view.setId(id);
        if (position < leadingCells() && !inPack) {
            // A type cell shows the type's image.
            view.setImageResource(GradientManager.getGradientTypeTitle(id));
            view.setSelected(false);
        } else if (id == R.id.back_button) {
            view.setImageResource(R.drawable.back_item_selector);
            view.setSelected(false);
        } else {
            Bitmap icon = GradientManager.getInstance().getGradientBitmap(id, columnWidth, columnWidth, null);
            view.setImageBitmap(icon);
            view.setSelected(id == selectedId);
        }
        return view;
    }
}
