/*
 * Shows a grid of square image previews, loading each one through the image library with a shimmer
 * placeholder. setItems copies items into the adapter, and each item is rendered from its toString
 * value. groupId labels both the preview keys and the click reports. Every click reports position
 * 0 with the group id, so the listener learns which group was tapped, not which image.
 */
package app.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BindableViewHolder;
import app.glide.bitmap.ShimmerPlaceholder;
import app.model.PreviewModel;
import app.resources.IdResources;
import app.resources.LayoutRes;

import com.ixlevia.telmelix.visual.components.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter<T> extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> implements View.OnClickListener {

	private List<T> items = new ArrayList<>();
	private int imageSize;
	/**
	 * Set this before holders are created, since onCreateViewHolder copies it into each holder.
	 */
	private int groupId;
	private ItemClickListener listener;

	private boolean touchLocked;

	public ImageGridAdapter(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	@Override
	public void onBindViewHolder(ImageViewHolder holder, int position) {
		// Release the previous binding before loading the new image
		onViewRecycled(holder);
		// The preview key joins group id and position, so group 3 at position 5 gives "3_5". It is
		// paired with the item's string form.
		com.bumptech.glide.b_2.w(holder.imageView)
						.t(new PreviewModel(groupId + "_" + position, items.get(position).toString()))
						.a(com.bumptech.glide.request.h_2.s0())
						.placeholder(ShimmerPlaceholder.createDrawable())
						.D0(holder.imageView);
		// Using the same size for both sides makes every cell a square of imageSize pixels.
		holder.imageView.getLayoutParams().width = imageSize;
		holder.imageView.getLayoutParams().height = imageSize;
		holder.imageView.setOnClickListener(this);
		// Once locked, every later bind clears the touch listener, and nothing here unlocks it.
		if (touchLocked) {
			holder.imageView.setOnTouchListener(null);
		}
	}

	public void lockTouch() {
		touchLocked = true;
	}

	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(parent.getContext(), LayoutRes.imageGridItem, null);
		ImageViewHolder imageViewHolder = new ImageViewHolder(view);
		imageViewHolder.groupId = groupId;
		return imageViewHolder;
	}

	@Override
	public void onViewRecycled(ImageViewHolder holder) {
		super.onViewRecycled(holder);
		holder.recycle();
	}

	public void setItems(List<T> items) {
		// Null input is ignored and the current items stay. Otherwise the items are copied into
		// the adapter's own list and everything is rebound.
		if (items == null) {
			return;
		}
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			((LinearLayoutManager) recyclerView.getLayoutManager()).M2(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The position is always 0 here, so only the group id tells clicks apart.
			listener.onItemClick(this, v, 0, groupId);
		}
	}

	static class ImageViewHolder extends BindableViewHolder {
		ImageView imageView;
		int groupId;

		ImageViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(IdResources.gridImage);
		}
	}
}
