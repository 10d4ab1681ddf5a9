package com.ixlevia.telmelix.visual.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.visual.components.OnItemClickListener;

import java.util.List;

import app.entries.CategoryInfo;
import filters.FilterCategories;

/**
 * The filter categories of FilterCategories as tiles of their icon and name. A tile's view id is
 * its category id, which the filters screen reads on a click; taps go to the context when it is
 * an OnItemClickListener. The favourites category is listed only while some filter is a
 * favourite, so the list is read again when favourites change.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> implements View.OnClickListener {
    private final Context context;
    private final int itemSize;
    private List<CategoryInfo> categories;
    private int selectedId = -1;

    public CategoryAdapter(Context context, int itemSize) {
        this.context = context;
        this.itemSize = itemSize;
        loadCategories();
    }

    private void loadCategories() {
        FilterCategories.getInstance().ensureFavoriteCategory();
        categories = FilterCategories.getInstance().getCategories();
    }

    /**
     * @param categoryId the id of the category shown as selected
     */
    public void setSelection(int categoryId) {
        selectedId = categoryId;
        notifyDataSetChanged();
    }

    public void onFavoritesRemoved() {
        loadCategories();
        notifyDataSetChanged();
    }

    public void onFavoriteAdded() {
        loadCategories();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(2);
        view.setOnClickListener(this);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        CategoryInfo category = categories.get(position);
        TextView view = (TextView) holder.itemView;
        view.setTag(position);
        view.setId(category.getId());
        view.setText(category.getName());
        view.setCompoundDrawablesWithIntrinsicBounds(0, category.getIconResId(), 0, 0);
        view.setSelected(category.getId() == selectedId);
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        if (context instanceof OnItemClickListener) {
            ((OnItemClickListener) context).onItemClick(this, view, position, view.getId());
        }
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        CategoryHolder(View itemView) {
            super(itemView);
        }
    }
}
