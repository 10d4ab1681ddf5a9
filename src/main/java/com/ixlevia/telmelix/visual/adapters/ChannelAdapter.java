package com.ixlevia.telmelix.visual.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.OnItemClickListener;

/**
 * The nine colour ranges of the selective-colour screen (reds, yellows, greens, cyans, blues,
 * magentas, whites, neutrals, blacks), one icon each. An icon's view id is its range's id
 * (R.id.channel_reds, ...), which the screen reads on a click; taps go to the context when it is an
 * OnItemClickListener.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> implements View.OnClickListener {
    private static final int[] CHANNEL_IDS = {R.id.channel_reds, R.id.channel_yellows, R.id.channel_greens,
            R.id.channel_cyans, R.id.channel_blues, R.id.channel_magentas, R.id.channel_whites,
            R.id.channel_neutrals, R.id.channel_blacks};
    private static final int[] CHANNEL_ICONS = {R.drawable.reds, R.drawable.yellows, R.drawable.greens,
            R.drawable.cyans, R.drawable.blues, R.drawable.magentas, R.drawable.whites,
            R.drawable.neutrals, R.drawable.blacks};

    private final Context context;
    private final int itemSize;
    private int selectedId = -1;

    public ChannelAdapter(Context context) {
        this.context = context;
        this.itemSize = context.getResources().getDimensionPixelSize(R.dimen.miniature_size);
    }

    /**
     * @param channelId the id of the range shown as selected
     */
    public void setSelectedItem(int channelId) {
        selectedId = channelId;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CHANNEL_IDS.length;
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setOnClickListener(this);
        return new ChannelHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setTag(position);
        view.setId(CHANNEL_IDS[position]);
        view.setImageResource(CHANNEL_ICONS[position]);
        view.setSelected(CHANNEL_IDS[position] == selectedId);
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        if (context instanceof OnItemClickListener) {
            ((OnItemClickListener) context).onItemClick(this, view, position, view.getId());
        }
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        ChannelHolder(View itemView) {
            super(itemView);
        }
    }
}
