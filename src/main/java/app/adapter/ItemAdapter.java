package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.BannerItem;
import com.ixlevia.telmelix.visual.components.MiniatureClickListener;

import java.util.ArrayList;
import java.util.List;

import app.binding.BannerItemBinding;

/**
 * The banner list of the pack store dialog: the version line, then one banner a pack or screen
 * (its title, its banner image and a play button when it has a video). A click reports the
 * position and, as the item id, R.id.play_button for the play button or View.NO_ID for the banner.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.BannerHolder> {
    private final List<BannerItem> items = new ArrayList<>();
    @Nullable
    private MiniatureClickListener listener;

    public void setOnItemClickListener(@Nullable MiniatureClickListener listener) {
        this.listener = listener;
    }

    public void setItems(@NonNull List<BannerItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public BannerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, parent, false);
        return new BannerHolder(BannerItemBinding.bind(view));
    }

    @Override
    public void onBindViewHolder(@NonNull BannerHolder holder, int position) {
        holder.bind(items.get(position));
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        private final BannerItemBinding binding;

        BannerHolder(BannerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(v -> onClick(v, View.NO_ID));
            binding.button.setOnClickListener(v -> onClick(v, R.id.play_button));
        }

        private void onClick(View view, long itemId) {
            int position = getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onMiniatureClick(ItemAdapter.this, view, position, itemId);
            }
        }

        void bind(BannerItem item) {
            String banner = null;
            String videoId = null;
            if (item instanceof BannerItem.Version) {
                binding.textView.setText(((BannerItem.Version) item).getText());
                binding.titleView.setText(null);
            } else if (item instanceof BannerItem.Instrument) {
                BannerItem.Instrument instrument = (BannerItem.Instrument) item;
                binding.textView.setText(null);
                binding.titleView.setText(instrument.getDescription());
                banner = instrument.getBanner();
                videoId = instrument.getVideoId();
            } else if (item instanceof BannerItem.GallaTec) {
                BannerItem.GallaTec gallaTec = (BannerItem.GallaTec) item;
                binding.textView.setText(null);
                binding.titleView.setText(gallaTec.getTitle());
                banner = gallaTec.getBanner();
                videoId = gallaTec.getVideoId();
            }
            binding.imageView.setVisibility(banner != null ? View.VISIBLE : View.GONE);
            if (banner != null) {
                Glide.with(binding.imageView).load(banner).into(binding.imageView);
            }
            binding.button.setVisibility(videoId != null ? View.VISIBLE : View.GONE);
        }
    }
}
