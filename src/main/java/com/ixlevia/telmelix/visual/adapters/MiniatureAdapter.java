package com.ixlevia.telmelix.visual.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.MiniatureItem;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Grid adapter of the texture miniatures in the empty layer dialog. Each item cell's view id is
 * the item id. Inside a pack the grid starts with a back cell, the browse list starts with the
 * cell that adds a texture of one's own, and the texture list ends with the get-more cell. Pack
 * tiles (packs being downloaded) follow the leading cell: a frame whose second child is the
 * CustomAddOnElementView, with id addon_installed once the pack is installed, else addon_install.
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
    private final Vector<Integer> packIds = new Vector<>();
    /** The tile view that shows each pack now; a recycled tile moves to its new pack. */
    private final Map<Integer, CustomAddOnElementView> addOnViews = new HashMap<>();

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

    private int firstItemPosition() {
        return leadingCells() + packIds.size();
    }

    /** The index in packIds of the pack tile at this position, or -1. */
    private int packIndex(int position) {
        int index = position - leadingCells();
        return index >= 0 && index < packIds.size() ? index : -1;
    }

    public boolean containsPack(int packId) {
        return packIds.contains(packId);
    }

    /** Adds a tile for the pack after the leading cell; forceUpdate also rebinds the tiles shown. */
    public void addPack(int packId, boolean forceUpdate) {
        packIds.add(packId);
        if (forceUpdate) {
            refresh();
        } else {
            notifyDataSetChanged();
        }
    }

    /** The tile view showing the pack, or null while it has none. */
    public CustomAddOnElementView findAddOnView(int packId) {
        return addOnViews.get(packId);
    }

    /** Every tile takes its pack's state again (downloading, installed) and the grid redraws. */
    public void refresh() {
        for (CustomAddOnElementView view : addOnViews.values()) {
            view.invalidate();
        }
        notifyDataSetChanged();
    }

    /** The grid position of the item with this id, or -1. */
    public int getPosition(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i + firstItemPosition();
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size() + firstItemPosition() + (hasGetMoreCell() ? 1 : 0);
    }

    @Override
    public MiniatureItem getItem(int position) {
        int index = position - firstItemPosition();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        MiniatureItem item = getItem(position);
        int pack = packIndex(position);
        return item != null ? item.getId() : pack != -1 ? packIds.get(pack) : cellId(position);
    }

    private int cellId(int position) {
        if (position < leadingCells()) {
            return inPack ? R.id.back_button : R.id.add_texture;
        }
        return R.id.add_on_get_more;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pack = packIndex(position);
        if (pack != -1) {
            return getAddOnTile(packIds.get(pack), position, convertView);
        }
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

    private View getAddOnTile(int packId, int position, View convertView) {
        FrameLayout tile;
        CustomAddOnElementView addOnView;
        if (convertView instanceof FrameLayout) {
            tile = (FrameLayout) convertView;
            addOnView = (CustomAddOnElementView) tile.getChildAt(1);
            addOnViews.values().remove(addOnView);
        } else {
            tile = new FrameLayout(context);
            tile.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
            View frame = new View(context);
            frame.setBackgroundResource(R.drawable.default_item_background);
            tile.addView(frame, new FrameLayout.LayoutParams(columnWidth, columnWidth));
            addOnView = new CustomAddOnElementView(context, null);
            tile.addView(addOnView, new FrameLayout.LayoutParams(columnWidth, columnWidth));
            addOnView.setPreviewSize(columnWidth);
        }
        addOnView.bindPack(position, packId);
        addOnViews.put(packId, addOnView);
        PackItem pack = addOnView.getPack();
        tile.setId(pack != null && pack.isInstalled() ? R.id.addon_installed : R.id.addon_install);
        return tile;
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
