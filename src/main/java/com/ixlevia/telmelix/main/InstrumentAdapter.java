/*
 * A RecyclerView adapter that turns a list of instrument names into items through
 * InstrumentInfo.fromName. It hands them to an AsyncListDiffer, which computes changes off the
 * main thread and notifies this adapter. Each item records at creation whether HighlightManager2
 * marks its id. Holders bind the InstrumentInfo and store it as a view tag. The shared onClick
 * reads that tag back and forwards it to the InstrumentSelectionListener.
 */
package com.ixlevia.telmelix.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BindableViewHolder;
import app.highlight.HighlightManager2;
import com.ixlevia.telmelix.main.view.InstrumentsGridView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.HighlightView;

import java.util.ArrayList;
import java.util.List;

public class InstrumentAdapter extends RecyclerView.Adapter<InstrumentAdapter.ViewHolder> implements View.OnClickListener {
    private InstrumentSelectionListener listener;
    private final int itemWidth;

    /**
     * Two items are the same when their ids match; their contents are equal when
     * the enabled flags match, so a change in highlight state causes a rebind.
     */
    private final AsyncListDiffer<InstrumentItem> differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<InstrumentItem>() {
        @Override
        public boolean areContentsTheSame(InstrumentItem oldItem, InstrumentItem newItem) {
            return oldItem.isEnabled() == newItem.isEnabled();
        }


        @Override
        public boolean areItemsTheSame(InstrumentItem oldItem, InstrumentItem newItem) {
            return oldItem.getId() == newItem.getId();
        }
    });

    public InstrumentAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Each call builds fresh items, so highlight state is read again on every setItemList.
     */
    private List<InstrumentItem> toItems(List<String> list) {
        List<InstrumentItem> items = new ArrayList<>();
        for (String item : list) {
            items.add(new InstrumentItem(InstrumentInfo.fromName(item)));
        }
        return items;
    }


    private static class InstrumentItem {
        private final InstrumentInfo info;
        private final boolean enabled;

        InstrumentItem(InstrumentInfo info) {
            this.info = info;
            // This is a snapshot: later highlight changes only show up after a new list is
            // submitted.
            enabled = HighlightManager2.isHighlightedById(info.getId());
        }

        static InstrumentInfo getInfo(InstrumentItem item) {
            return item.info;
        }

        public int getId() {
            return info.getId();
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class ViewHolder extends BindableViewHolder<InstrumentInfo> {
        ImageView iconView;
        AppCompatTextView nameView;
        HighlightView highlightView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.text_view);
            highlightView =itemView.findViewById(R.id.highlight_view);
        }

        @Override
        public void bind(InstrumentInfo info) {
            // The tag is what onClick reads to find the tapped instrument.
            itemView.setTag(R.id.tag_object, info);
            iconView.setImageResource(info.getDrawableId());
            nameView.setText(info.getStringId());
            HighlightManager2.getInstance().bindHighlight(highlightView, InstrumentsGridView.class.getSimpleName(), info.getId());
        }

        public void setClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instrument, parent, false);
        // Every item gets the fixed width given to the constructor, with the height wrapping its
        // content.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(InstrumentItem.getInfo(differ.getCurrentList().get(position)));
        // One adapter-wide listener serves all holders, and the holder is identified only through
        // the view tag.
        holder.setClickListener(this);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.unbind();
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public void setListener(InstrumentSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, not instrument ids.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            InstrumentInfo instrument = (InstrumentInfo) v.getTag(R.id.tag_object);
            // A view with no tag is ignored instead of passing null to the listener.
            if (instrument == null) {
                return;
            }
            listener.onInstrumentClicked(instrument);
        }
    }

    public void setItemList(List<String> list) {
        // The list shown changes only once the differ finishes, so getItemCount can lag right
        // after this call.
        differ.submitList(toItems(list));
    }
}
