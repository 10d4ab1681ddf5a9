package com.ixlevia.cliparts.visual.adapter;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.utils.FavoriteStickers;
import com.ixlevia.telmelix.utils.StickersStore;

import java.io.File;
import java.util.List;

import svg.SvgDocument;
import svg.SvgLoader;

/**
 * The stickers of one pager page in the grid of cliparts_grid_activity_fragment: the favorites
 * (-100), every sticker (-99) or one pack. A cell's view id is the sticker id and a tap on it goes
 * to the hosting activity's click listener, as does the download button. Scrolling down the grid
 * slides the download button away and scrolling back up brings it back, through the
 * DownloadButtonListener.
 */
public class ClipartGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    public interface DownloadButtonListener {
        void onShowDownloadButton(boolean animate);

        void onHideDownloadButton(boolean animate);
    }

    private final Activity activity;
    private final List<Clipart> cliparts;
    private final int cellSize;
    private DownloadButtonListener downloadButtonListener;
    private int lastFirstVisible;

    public ClipartGridAdapter(Activity activity, ViewGroup container, int packId, boolean decor) {
        this.activity = activity;
        if (packId == -100) {
            cliparts = FavoriteStickers.getInstance().getFavorites();
        } else if (packId == -99) {
            cliparts = StickersStore.getInstance().getAllStickers();
        } else {
            cliparts = StickersStore.getInstance().getClipartsForPack(packId);
        }
        cellSize = activity.getResources().getDimensionPixelSize(decor ? R.dimen.decor_grid_cell_size : R.dimen.clipart_grid_cell_size);
        GridView grid = container.findViewById(R.id.cliparts_grid);
        grid.setColumnWidth(cellSize);
        grid.setAdapter(this);
        grid.setOnScrollListener(this);
        View downloadButton = container.findViewById(R.id.download_button);
        if (activity instanceof View.OnClickListener) {
            downloadButton.setOnClickListener((View.OnClickListener) activity);
        }
    }

    public void setDownloadButtonListener(DownloadButtonListener listener) {
        downloadButtonListener = listener;
    }

    @Override
    public int getCount() {
        return cliparts.size();
    }

    @Override
    public Clipart getItem(int position) {
        return cliparts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cliparts.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(activity);
            view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Clipart clipart = cliparts.get(position);
        view.setId(clipart.getId());
        if (clipart.isImage()) {
            Object model = clipart.getPath() != null ? new File(clipart.getPath()) : Uri.parse(clipart.getUri());
            Glide.with(activity).load(model).into(view);
        } else {
            Uri uri = clipart.getUri() != null ? Uri.parse(clipart.getUri()) : null;
            SvgDocument document = SvgLoader.load(activity, clipart.getPath(), uri, clipart.getResId());
            view.setImageDrawable(document != null ? new PictureDrawable(document.getPicture()) : null);
        }
        if (activity instanceof View.OnClickListener) {
            view.setOnClickListener((View.OnClickListener) activity);
        }
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (downloadButtonListener != null && firstVisibleItem != lastFirstVisible) {
            if (firstVisibleItem > lastFirstVisible) {
                downloadButtonListener.onHideDownloadButton(true);
            } else {
                downloadButtonListener.onShowDownloadButton(true);
            }
        }
        lastFirstVisible = firstVisibleItem;
    }
}
