package com.ixlevia.cliparts.visual.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.FavoriteStickers;
import com.ixlevia.telmelix.utils.PackagesStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The category list beside (tablets) or in place of (phones) the clipart pager: one row a pager
 * page, in the pager's order (favorites when there are any, the default page for stickers, then the
 * installed packs). A row is a TextView whose id is its page index, and a tap on it goes to the
 * hosting activity's click listener, which turns to that page.
 */
public class ClipartCategoriesAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> packIds = new ArrayList<>();
    private int selectedPosition;

    public ClipartCategoriesAdapter(Context context, boolean decor) {
        this.context = context;
        if (!FavoriteStickers.getInstance().isEmpty()) {
            packIds.add(-100);
        }
        if (!decor) {
            packIds.add(-99);
        }
        for (int id : decor ? PackagesStore.DECOR_PACKS : PackagesStore.STICKER_PACKS) {
            PackInfo pack = PackagesStore.getInstance().getPack(id);
            if (pack != null && pack.isInstalled() && (decor || !pack.isFree())) {
                packIds.add(id);
            }
        }
    }

    public void selectCategory(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return packIds.size();
    }

    @Override
    public Integer getItem(int position) {
        return packIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return packIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.cliparts_category_item, parent, false));
        int packId = packIds.get(position);
        if (packId == -100) {
            view.setText(R.string.favorites);
        } else if (packId == -99) {
            view.setText(R.string.default_tab_text);
        } else {
            view.setText(PackagesStore.getPackName(packId));
        }
        view.setId(position);
        view.setSelected(position == selectedPosition);
        if (context instanceof View.OnClickListener) {
            view.setOnClickListener((View.OnClickListener) context);
        }
        return view;
    }
}
