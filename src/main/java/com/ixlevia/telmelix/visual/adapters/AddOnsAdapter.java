package com.ixlevia.telmelix.visual.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.BillingManager;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.visual.components.AddOnItem;
import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;

import java.util.List;

/**
 * Grid of the packs of one add-ons tab. Each cell is an {@link AddOnItem}; a download broadcast
 * reaches a cell as a payload of (progress, loading). With a promo the first cell is the PRO
 * offer (view type 0), which is always bought; a locked pack is bought too, any other pack is
 * downloaded through the host's PackActionListener.
 */
public class AddOnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<PackInfo> packs;
    private final PackActionListener listener;
    private final boolean withPromo;
    private boolean proMode;
    private RecyclerView recyclerView;

    public AddOnsAdapter(Context context, List<PackInfo> packs, PackActionListener listener) {
        this(context, packs, listener, false);
    }

    public AddOnsAdapter(Context context, List<PackInfo> packs, PackActionListener listener, boolean withPromo) {
        this.context = context;
        this.packs = packs;
        this.listener = listener;
        this.withPromo = withPromo;
    }

    /** In PRO mode the cells show no lock: the packs are offered as part of PRO. */
    public void enableProMode() {
        proMode = true;
        notifyDataSetChanged();
    }

    public List<PackInfo> getPacks() {
        return packs;
    }

    /** The position of the pack with this id, or -1 when the tab does not list it. */
    public int getPosition(int packId) {
        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).getId() == packId) {
                return i;
            }
        }
        return -1;
    }

    /** The holder shown at this position, or null while it is off screen. */
    public RecyclerView.ViewHolder findViewHolder(int position) {
        return recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(position) : null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemViewType(int position) {
        return withPromo && position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PackView view = new PackView(context, viewType == 0);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PackView) holder.itemView).bind(packs.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A (progress, loading) payload only moves the cell's progress; a finished download and
        // any other payload rebind the pack's state.
        if (!payloads.isEmpty() && payloads.get(payloads.size() - 1) instanceof Pair) {
            Pair<?, ?> state = (Pair<?, ?>) payloads.get(payloads.size() - 1);
            PackView view = (PackView) holder.itemView;
            if ((Boolean) state.second) {
                view.setDownloadingState(true);
                view.setProgress((Integer) state.first);
                return;
            }
            view.setDownloadingState(false);
        }
        onBindViewHolder(holder, position);
    }

    private class PackView extends FrameLayout implements AddOnItem, View.OnClickListener {
        private final boolean promo;
        private final ImageView imageView;
        private final TextView nameView;
        private final View lockView;
        private final com.ixlevia.telmelix.visual.components.PackProgressView progressView;
        private PackInfo pack;
        private boolean downloading;
        private int progress;
        private int options = 2;

        PackView(Context context, boolean promo) {
            super(context);
            this.promo = promo;
            inflate(context, R.layout.add_ons_grid_item, this);
            imageView = findViewById(R.id.pack_image);
            nameView = findViewById(R.id.pack_name);
            lockView = findViewById(R.id.lock_icon);
            progressView = findViewById(R.id.pack_progress);
            setOnClickListener(this);
        }

        void bind(PackInfo pack) {
            this.pack = pack;
            nameView.setText(PackagesStore.getPackName(pack.getId()));
            Glide.with(this).load(PackagesStore.getPackUri(pack.getId())).into(imageView);
            lockView.setVisibility(pack.isLocked() && !proMode ? VISIBLE : GONE);
            downloading = !pack.isInstalled() && PacksSystemDownloader.getInstance().isDownloading(pack.getId());
            setProgress(downloading ? pack.getProgress() : 0);
        }

        @Override
        public void onClick(View v) {
            if (pack == null || downloading) {
                return;
            }
            // The PRO offer and a locked pack go to the host's purchase; an installed pack is
            // offered its actions (options 3), any other is downloaded.
            if (promo || pack.isLocked()) {
                if (context instanceof BillingManager.BillingListener) {
                    ((BillingManager.BillingListener) context).onPackAction(this);
                }
            } else {
                setOptions(pack.isInstalled() ? 3 : options);
                listener.onItemSelected(new PackDownloadRequest(pack.getId(), options));
                setOptions(2);
            }
        }

        @Override
        public PackInfo getPack() {
            return pack;
        }

        @Override
        public boolean isDownloading() {
            return downloading;
        }

        @Override
        public void setDownloadingState(boolean downloading) {
            this.downloading = downloading;
        }

        @Override
        public void setUninstallingState(boolean uninstalling) {
            setEnabled(!uninstalling);
        }

        @Override
        public int getProgress() {
            return progress;
        }

        @Override
        public void setProgress(int progress) {
            this.progress = downloading ? progress : 0;
            progressView.setVisibility(downloading ? VISIBLE : GONE);
            progressView.setProgress(this.progress);
        }

        @Override
        public int getOptions() {
            return options;
        }

        @Override
        public void setOptions(int options) {
            this.options = options;
        }
    }
}
