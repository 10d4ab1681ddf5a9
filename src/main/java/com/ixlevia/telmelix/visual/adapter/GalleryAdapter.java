package com.ixlevia.telmelix.visual.adapter;

import android.content.Context;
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
 * The gallery grid: a square preview of each photo. A cell holds its photo's path as the R.id.path
 * tag and hands its clicks to the click listener.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.PhotoHolder> {
    private final Context context;
    private final int previewSize;
    private final List<String> photos = new ArrayList<>();
    private View.OnClickListener clickListener;

    public GalleryAdapter(Context context, int previewSize) {
        this.context = context;
        this.previewSize = previewSize;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPhotos(List<String> paths) {
        photos.clear();
        photos.addAll(paths);
        notifyDataSetChanged();
    }

    /** A photo that the grid doesn't hold yet goes first. */
    public void insertPhoto(String path) {
        if (!photos.contains(path)) {
            photos.add(0, path);
            notifyItemInserted(0);
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewSize));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PhotoHolder(image);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        String path = photos.get(position);
        holder.image.setTag(R.id.path, path);
        holder.image.setOnClickListener(clickListener);
        Glide.with(holder.image).load(new File(path)).override(previewSize).centerCrop().into(holder.image);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PhotoHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
