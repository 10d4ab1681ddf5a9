/*
 * Shows one grid cell per image folder from the activity's map, each with the folder's first
 * image, its name and its image count. Building the adapter removes zero-length or missing files
 * and then empty folders from the map and lists it receives, and sorts the remaining folder keys.
 * Tapping a cell's selection overlay asks the provider to open that folder and shows its path in a
 * toast. refresh rebuilds the adapter only when the folder count no longer matches the map.
 */
package com.ixlevia.multiselection.components;

import com.ixlevia.telmelix.R;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.visual.components.AppToast;

import app.glide.bitmap.ShimmerPlaceholder;

import com.bumptech.glide.request.target.Target;

import logging.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class FoldersFragment extends BaseSelectionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.selection_images_list, null);

        gridView = rootView.findViewById(R.id.images_grid);
        // With a null map no adapter is set, and refresh will try again.
        bindAdapter(getImageMap());

        return rootView;
    }

    private void bindAdapter(LinkedHashMap<String, List<String>> imageMap) {
        if (imageMap != null) {
            FoldersAdapter adapter = new FoldersAdapter(getImageMap());
            gridView.setAdapter(adapter);
            setupGridLayout(gridView);
        }
    }

    public void refresh() {
        final FoldersAdapter adapter = (FoldersAdapter) gridView.getAdapter();
        boolean needChange = true;
        if (adapter != null) {
            if (gridView.getAdapter() != null) {
                // Rebuilds when there is no adapter yet or when the shown folder count differs
                // from the map's key count, e.g. 5 cells against 6 keys.
                needChange = gridView.getAdapter().getCount() != getImageMap().size();
            }
        }
        if (needChange) {
            bindAdapter(getImageMap());
        }

        // Asks the grid's parent to lay out again even when the adapter is kept.
        gridView.getParent().requestLayout();
    }


    public class FoldersAdapter extends BaseAdapter {
        private LinkedHashMap<String, List<String>> folderMap;
        /**
         * Folder keys left after pruning, in display order; adapter positions index into this
         * list.
         */
        private List<String> folderPaths;

        public FoldersAdapter(LinkedHashMap<String, List<String>> folderMap) {
            try {
                this.folderMap = folderMap;

                if (folderMap != null) {
                    // Removing through the keySet iterator and through each list's iterator
                    // changes the map passed in, so later readers of that map see the pruned data.
                    Iterator<String> iterator = folderMap.keySet().iterator();
                    folderPaths = new ArrayList<String>();

                    // Drop empty files, then folders left without images
                    while (iterator.hasNext()) {
                        String folderName = iterator.next();
                        List<String> imagesList = this.folderMap.get(folderName);

                        Iterator<String> folderItr = imagesList.iterator();
                        while (folderItr.hasNext()) {
                            String path = folderItr.next();
                            File file = new File(path);
                            // File.length() is 0 both for empty files and for paths that do not
                            // exist, so both are dropped.
                            if (file.length() == 0) {
                                folderItr.remove();
                            }
                        }

                        // Because emptied folders are removed, every folder in folderPaths has at
                        // least one image, which getView relies on for paths.get(0).
                        if (imagesList.size() == 0) {
                            iterator.remove();
                        } else {
                            folderPaths.add(folderName);
                        }

                    }

                    // Sort by folder name, with the thanks folder first
                    Collections.sort(folderPaths, new Comparator<String>() {
                        @Override
                        public int compare(String folderPathOne, String folderPathTwo) {
                            // Compares only the last path segments, ignoring case; null inputs or
                            // a null segment count as equal. E.g. "/sdcard/Pictures/Beach" against
                            // "/sdcard/Pictures/Art" compares "Beach" with "Art", so Art comes
                            // first.
                            if (folderPathOne != null && folderPathTwo != null) {
                                String folderNameOne = Uri.parse(folderPathOne).getLastPathSegment();
                                if (folderNameOne == null) {
                                    return 0;
                                }

                                // getString reads the fragment's resources, so sorting needs the
                                // fragment attached.
                                String thanksFolderName = getString(R.string.thanks_folder);
                                // The thanks folder, matched ignoring case, sorts before any other
                                // folder on either side of the comparison.
                                if (folderNameOne.equalsIgnoreCase(thanksFolderName)) {
                                    return -1;
                                }

                                String folderNameTwo = Uri.parse(folderPathTwo).getLastPathSegment();
                                if (folderNameTwo == null) {
                                    return 0;
                                }

                                if (folderNameTwo.equalsIgnoreCase(thanksFolderName)) {
                                    return 1;
                                }

                                return folderNameOne.compareToIgnoreCase(folderNameTwo);
                            }
                            return 0;
                        }
                    });
                }
            
            } catch (ConcurrentModificationException e) {
                // If the map changes during the walk, the adapter keeps the folders gathered so
                // far, unsorted, and construction still completes.
                Logger2.i(e, "FoldersAdapter error");
            }
        }

        @Override
        public int getCount() {
            return folderPaths.size();
        }

        @Override
        public Object getItem(int position) {
            // Cells are looked up by position through folderPaths, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // After detaching, the recycled view is returned untouched, since resources and the
            // provider are out of reach.
            if (!isAdded()) {
                return convertView;
            }

            // Root sizing runs only for freshly inflated views; recycled ones keep their params.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.list_item_folder, null);
                setListItemLayout(convertView);
            }

            final FolderViewHolder holder = FolderViewHolder.from(convertView);

            // CENTER shows the placeholder unscaled; the load listener switches to CENTER_CROP
            // once the real image arrives.
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            int itemSize = getItemSize();
            setItemLayout(holder.image);
            setItemLayout(holder.selectionView);

            final String folder = folderPaths.get(position);

            if (folderMap != null) {

                final List<String> paths = folderMap.get(folder);
                if (paths != null ) {
                    // The first image of the folder serves as its cover.
                    String path = paths.get(0);

                    // Loaded as a file URI at the cell size, centre cropped, with a shimmer
                    // placeholder.
                    Glide.with(getActivity())
                            .load("file://" + path)
                            .apply(new RequestOptions()
                                    .placeholder(ShimmerPlaceholder.createDrawable())
                                    .centerCrop().override(itemSize, itemSize)
                            )
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // Returning false lets Glide still put the image into the
                                    // view.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            }).into(holder.image);

                    // The title is the folder path's last segment, the same name the sort
                    // compares.
                    Uri folderUri = Uri.parse(folder);
                    holder.title.setText(folderUri.getLastPathSegment());
                    holder.count.setText(String.valueOf(paths.size()));

                    // A new listener on each bind, so a recycled cell opens the folder it now
                    // shows.
                    holder.selectionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps arriving after detachment are ignored, since
                            // getSelectionProvider would return null.
                            if (!isAdded()) {
                                return;
                            }
                            getSelectionProvider().openFolder(folder);
                            AppToast.show(getActivity(), folder, Gravity.BOTTOM, AppToast.Duration.LONG);
                        }
                    });
                }
            }

            return convertView;
        }
    }

    private static class FolderViewHolder {
        TextView title;
        TextView count;
        RotatedImageView image;
        SelectionFolderView selectionView;

        /**
         * Finds the child views once per inflated cell and keeps them in the view tag, so recycled
         * cells skip the lookups.
         */
        static FolderViewHolder from(View view) {
            FolderViewHolder holder;
            if (view.getTag() == null) {
                holder = new FolderViewHolder();
                holder.title = view.findViewById(R.id.title);
                holder.count = view.findViewById(R.id.count);
                holder.image = view.findViewById(com.zalnenor.android.R.id.image);
                holder.selectionView = view.findViewById(R.id.select);

                view.setTag(holder);
            } else {
                holder = (FolderViewHolder) view.getTag();
            }

            return holder;
        }
    }

}
