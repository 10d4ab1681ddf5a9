/*
 * Adapter for a fixed row of colour swatches that picks one of two colour sequences by
 * paletteMode. Each swatch is a ColorDrawable set as the item's background beneath a selector
 * image. Its position is stored as the view tag, so the inherited onClick reports it. Selection
 * relies on BaseRecyclerAdapter's selectedPosition, with positions passed through unchanged.
 */
package app.pager;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResources;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

public class PaletteAdapter extends BaseRecyclerAdapter<PaletteAdapter.SwatchHolder> {
    /**
     * Both tables hold eight ARGB values, so getItemCount is 8 in either mode.
     */
    private static final int[] defaultColors = new int[]{0xffff0000, 0xfff26b00, 0xffffdd46, 0xff88bf01, 0xff01a1ff, 0xff8e4db5, 0xfffe54b1, 0xff404040};
    private static final int[] alternateColors = new int[]{0xff404040, 0xffffdd46, 0xfff26b00, 0xffff0000, 0xfffe54b1, 0xff8e4db5, 0xff01a1ff, 0xff88bf01};
    private final Drawable[] swatches;

    public PaletteAdapter(Context context, int paletteMode) {
        super(context);
        int[] colors = defaultColors;
        // Any non-zero mode selects alternateColors.
        if (paletteMode != 0) {
            colors = alternateColors;
        }
        swatches = new Drawable[colors.length];
        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];
            swatches[i] = new ColorDrawable(color);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
        // Integer tag that BaseRecyclerAdapter.onClick reads back as the clicked position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        holder.image.setBackground(swatches[position]);
        holder.image.setImageResource(ResourceIds.swatchSelector);
        // The selection state is applied on every full bind, so a recycled view never keeps the
        // selected flag of its previous position.
        bindSelection(holder, position);
    }

    @NonNull
    @Override
    public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        var view = LayoutInflater.from(context).inflate(LayoutRes.colorSwatchItem, parent, false);
        return new SwatchHolder(view);
    }

    @Override
    public void bindSelection(SwatchHolder holder, int position) {
        // While selectedPosition is -1, no swatch is selected.
        holder.image.setSelected(this.selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return swatches.length;
    }

    @Override
    public int toAdapterPosition(int favoritesIndex) {
        // Adapter positions equal palette indexes, so -1 stays -1 and setSelectedPosition skips
        // it.
        return favoritesIndex;
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        ImageView image;

        SwatchHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(IdResources.image);
        }
    }
}
