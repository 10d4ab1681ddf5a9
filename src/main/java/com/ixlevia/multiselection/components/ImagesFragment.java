/*
 * Shows the images of one folder, chosen by folderPath, as a grid of thumbnails with a mark on
 * those listed in selectedPaths. The caller sets folderPath and selectedPaths before the grid
 * binds; folderPath is also kept across recreation through the saved state. Tapping a thumbnail
 * tells the provider whether the image was selected or deselected and flips its mark. The adapter
 * reads the map and folder on every count and bind, so refresh only needs to notify it.
 */
package com.ixlevia.multiselection.components;

import com.ixlevia.telmelix.R;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import app.glide.bitmap.ShimmerPlaceholder;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ImagesFragment extends BaseSelectionFragment {
    /**
     * Key into the provider's map; the adapter reads it lazily, so a value restored in
     * onActivityCreated still takes effect.
     */
    private String folderPath;

    /**
     * Read on every bind and tap with no null check, so it must be set before the grid shows
     * items.
     */
    private ArrayList<String> selectedPaths;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the folder saved by onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("folder_path")) {
                folderPath = savedInstanceState.getString("folder_path");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.selection_images_list, null);

        gridView = rootView.findViewById(R.id.images_grid);
        gridView.setAdapter(new ImagesAdapter(getImageMap()));
        setupGridLayout(gridView);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("folder_path", folderPath);

    }

    public String getFolderPath() {
        return folderPath;
    }

    public void refresh() {
        notifyAdapterChanged();
        gridView.getParent().requestLayout();
    }

    /**
     * Only removes the path from selectedPaths; marks already drawn change on the next bind, e.g.
     * after refresh.
     */
    public void deselectImage(String path) {
        ((ImagesAdapter) gridView.getAdapter()).removeSelected(path);
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public class ImagesAdapter extends BaseAdapter {
        private LinkedHashMap<String, List<String>> folderMap;
        private RequestOptions requestOptions;
        private RequestBuilder<Drawable> requestBuilder;

        public ImagesAdapter(LinkedHashMap<String, List<String>> folderMap) {
            this.folderMap = folderMap;

            // Shared base options; each bind clones them before adding the cell size. Nothing is
            // written to Glide's disk cache for these thumbnails.
            requestOptions = new RequestOptions()
                    .placeholder(ShimmerPlaceholder.createDrawable())
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop();

            // Built once per adapter from getContext(), so the adapter must be created while the
            // fragment is attached.
            requestBuilder =  Glide.with(getContext())
                    .asDrawable()
                    .apply(requestOptions);
        }

        // Toggles the selection mark and reports the change to the provider
        private void updateSelection(ImageView selectedMark, boolean selected, String path) {
            if (!isAdded()) {
                return;
            }

            // selected is the state before the tap: a selected image is unmarked and reported as
            // deselected, otherwise it is marked and reported as selected.
            if (selected) {
                selectedMark.setVisibility(View.GONE);
                getSelectionProvider().onImageDeselected(path);
            } else {
                selectedMark.setVisibility(View.VISIBLE);
                getSelectionProvider().onImageSelected(path);
            }
        }

        public void removeSelected(String path) {
            // Removes the first matching entry; absent paths are ignored.
            if (selectedPaths.contains(path)) {
                selectedPaths.remove(path);
            }
        }

        @Override
        public int getCount() {
            // No map or an unknown folder yields an empty grid.
            if (folderMap != null && folderMap.get(folderPath) != null) {
                return folderMap.get(folderPath).size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!isAdded()) {
                return convertView;
            }

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.list_item_thumb, null);
                setListItemLayout(convertView);
            }

            final ImageViewHolder holder = ImageViewHolder.from(convertView);

            int imageViewWidth = getItemSize();
            // Centred until loaded, then switched to CENTER_CROP by the listener.
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            setItemLayout(holder.image);

            final String path = folderMap.get(folderPath).get(position);

            // Reuses the shared builder; clone keeps the per-cell override out of the shared
            // options, and override with one value makes the target square.
            requestBuilder
                    .load("file://" + path)
                    .apply(requestOptions.clone().override(imageViewWidth)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }).into(holder.image);

            // The mark follows selectedPaths at bind time, so recycled cells drop the mark of
            // their previous image.
            if (selectedPaths.contains(path)) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }

            // The mark does not take clicks itself.
            holder.selectedMark.setClickable(false);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is read at tap time, not at bind time.
                    updateSelection(holder.selectedMark, selectedPaths.contains(path), path);
                }
            });

            return convertView;
        }
    }

    private static class ImageViewHolder {
        ImageView selectedMark;
        RotatedImageView image;

        /**
         * Caches the child views in the tag on first use; later binds reuse them.
         */
        static ImageViewHolder from(View view) {
            ImageViewHolder holder;
            if (view.getTag() == null) {
                holder = new ImageViewHolder();
                holder.selectedMark =  view.findViewById(R.id.mark_selected);
                holder.image = view.findViewById(com.zalnenor.android.R.id.image);

                view.setTag(holder);
            } else {
                holder = (ImageViewHolder) view.getTag();
            }

            return holder;
        }
    }
}
