package com.ixlevia.telmelix.visual.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.MiniatureItem;

import java.util.Vector;

/**
 * Grid adapter of the texture miniatures in the empty layer dialog. Each item cell's view id is
 * the item id. Inside a pack the grid starts with a back cell, the browse list starts with the
 * cell that adds a texture of one's own, and the texture list ends with the get-more cell.
 */
public class MiniatureAdapter extends BaseAdapter {
    public static final int TEXTURE_SPEC = 0;
    public static final int BROWSE_SPEC = 1;

    private final Context context;
    private Vector<MiniatureItem> items;
    private final int spec;
    private final int columnWidth;
    private final boolean inPack;
    private int selectedId = -1;
    private int selectedPosition = -1;

    public MiniatureAdapter(Context context, Vector<MiniatureItem> items, int spec, int columnWidth) {
        this(context, items, spec, columnWidth, false);
    }

    public MiniatureAdapter(Context context, Vector<MiniatureItem> items, int spec, int columnWidth, boolean inPack) {
        this.context = context;
        this.items = items;
        this.spec = spec;
        this.columnWidth = columnWidth;
        this.inPack = inPack;
    }

    public int getSpec() {
        return spec;
    }

    public void setItems(Vector<MiniatureItem> items) {
        this.items = items;
        notifyDataSetChanged();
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

    /** The back cell in a pack, or the add cell of the browse list. */
    private int leadingCells() {
        return inPack || spec == BROWSE_SPEC ? 1 : 0;
    }

    private boolean hasGetMoreCell() {
        return !inPack && spec == TEXTURE_SPEC;
    }

    /** The grid position of the item with this id, or -1. */
    public int getPosition(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i + leadingCells();
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size() + leadingCells() + (hasGetMoreCell() ? 1 : 0);
    }

    @Override
    public MiniatureItem getItem(int position) {
        int index = position - leadingCells();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        MiniatureItem item = getItem(position);
        return item != null ? item.getId() : cellId(position);
    }

    private int cellId(int position) {
        if (position < leadingCells()) {
            return inPack ? R.id.back_button : R.id.add_texture;
        }
        return R.id.add_on_get_more;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        MiniatureItem item = getItem(position);
        if (item == null) {
            int id = cellId(position);
            view.setId(id);
            view.setImageResource(id == R.id.back_button ? R.drawable.back_item_selector
                    : id == R.id.add_texture ? R.drawable.add_custom_texture_item_selector : R.drawable.add_ons);
            view.setSelected(false);
            return view;
        }

        view.setId(item.getId());
        view.setImageBitmap(getIcon(item));
        view.setSelected(item.getId() == selectedId);
        return view;
    }

    /** An icon not cached yet is decoded from the item's file at about the cell size and kept. */
    private Bitmap getIcon(MiniatureItem item) {
        if (item.getIcon() == null && item.getPath() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getPath(), options);
            int size = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = Math.max(1, size / Math.max(1, columnWidth));
            options.inJustDecodeBounds = false;
            item.setIcon(BitmapFactory.decodeFile(item.getPath(), options));
        }
        return item.getIcon();
    }
}
