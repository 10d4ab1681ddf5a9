package com.ixlevia.telmelix.visual.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlevia.telmelix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's selected photos, in the order chosen. Each thumbnail's remove button holds its
 * position as the R.id.custom_tag tag and hands its clicks to the click listener.
 */
public class SelectedPhotosAdapter extends RecyclerView.Adapter<SelectedPhotosAdapter.SelectedHolder> {
    private final Context context;
    private final int thumbnailSize;
    private final List<String> paths = new ArrayList<>();
    private View.OnClickListener clickListener;

    public SelectedPhotosAdapter(Context context, int thumbnailSize) {
        this.context = context;
        this.thumbnailSize = thumbnailSize;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** A copy of the selected paths. */
    public ArrayList<String> getPaths() {
        return new ArrayList<>(paths);
    }

    public void addPath(String path) {
        paths.add(path);
        notifyItemInserted(paths.size() - 1);
    }

    public void addPaths(List<String> added) {
        int start = paths.size();
        paths.addAll(added);
        notifyItemRangeInserted(start, added.size());
    }

    public void removeItem(int position) {
        if (position < 0 || position >= paths.size()) {
            return;
        }
        paths.remove(position);
        notifyItemRemoved(position);
        // The later items' remove buttons hold their new positions.
        notifyItemRangeChanged(position, paths.size() - position);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedHolder(LayoutInflater.from(context).inflate(R.layout.selected_photo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedHolder holder, int position) {
        holder.remove.setTag(R.id.custom_tag, position);
        holder.remove.setOnClickListener(clickListener);
        Glide.with(holder.image).load(new File(paths.get(position))).override(thumbnailSize).centerCrop().into(holder.image);
    }

    static class SelectedHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View remove;

        SelectedHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            remove = view.findViewById(R.id.remove_image);
        }
    }
}
