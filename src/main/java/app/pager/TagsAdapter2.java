/*
 * Shows a row of tag chips sized to their text, each tinted by a color that cycles with its
 * position. Shadow offsets, corner radius and the shared default background are read once in the
 * constructor and reused on every bind. Clicks pass the chip's Tag to a listener taken from the
 * context, with no source tag. loadRecentTags builds a short list from the repository's packs,
 * which a caller can feed to updateTags.
 */
package app.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorRes2;
import app.resources.DimenRes;
import app.resources.LayoutRes;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Tag;
import com.ixlevia.telmelix.utils.ColorUtils;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.utils.LoadingImageBackground;
import com.ixlevia.telmelix.visual.components.TagLayout;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter2 extends RecyclerView.Adapter<TagsAdapter2.RecentTagHolder> implements View.OnClickListener {

	private List<Tag> recentTags = new ArrayList<>();
	private final LayoutInflater inflater;

	private final int shadowDx;
	private final int shadowDy;
	private final int cornerRadius;
	/**
	 * Shared rounded background in the default tag color, combined with each item's colored
	 * background at bind time.
	 */
	private final Drawable backgroundDrawable;

	private TagLayout.TagClickListener tagListener;

	public TagsAdapter2(Context context, List<Tag> tags) {
		inflater = LayoutInflater.from(context);

		shadowDx = context.getResources().getDimensionPixelSize(DimenRes.tagShadowDx);
		shadowDy = context.getResources().getDimensionPixelSize(DimenRes.tagShadowDy);
		cornerRadius = context.getResources().getDimensionPixelSize(DimenRes.tagCornerRadius);

		backgroundDrawable = ColorUtils.createRoundedBackground(cornerRadius, context.getResources().getColor(ColorRes2.tagDefault), shadowDx, shadowDy);

		if (context instanceof TagLayout.TagClickListener) {
			this.tagListener = (TagLayout.TagClickListener) context;
		}

		// With an empty list nothing is inserted and recentTags stays empty.
		if (tags.isEmpty()) {
			return;
		}

		updateTags(tags);
	}

	public List<Tag> loadRecentTags() {
		List<Tag> result = new ArrayList<>();
		List<Tag> tags = ContentRepository.getInstance().getPacks();
		// Takes the first 14 packs on a large screen and 7 otherwise, or fewer if the repository
		// holds fewer.
		final int n = AppCore.isLargeScreen() ? 14 : 7;
		for (int i = 0; i < n && tags.size() > i; i++) {
			result.add(tags.get(i));
		}
		return result;
	}

	@Override
	public void onBindViewHolder(RecentTagHolder holder, int position) {
		final Tag tag = recentTags.get(position);
		holder.textView.setTag(tag);
		holder.textView.setText(tag.getDisplayName());

		// Measuring with zero specs means unspecified bounds, so the view reports its natural text
		// size, which then becomes its exact layout size.
		holder.textView.measure(0, 0);
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(holder.textView.getMeasuredWidth(),
						holder.textView.getMeasuredHeight());
		holder.textView.setLayoutParams(lp);

		// Colors cycle by position, so with 5 entries position 7 takes entry 2.
		LoadingImageBackground lib = LoadingImageBackground.ALL[position % LoadingImageBackground.ALL.length];
		final int color = holder.textView.getResources().getColor(lib.getDrawableId());

		// Builds a state drawable from the shared default background and a rounded one in this
		// position's color.
		holder.textView.setBackgroundDrawable(ColorUtils.createPressedStateDrawable(backgroundDrawable,
						ColorUtils.createRoundedBackground(cornerRadius, color, shadowDx, shadowDy)));

		holder.textView.setOnClickListener(this);
	}

	@Override
	public RecentTagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent; bind replaces its layout params anyway.
		return new RecentTagHolder(inflater.inflate(LayoutRes.tagItem, null));
	}

	public void updateTags(List<Tag> tags) {
		int oldCount = getItemCount();
		recentTags = tags;
		// Reports the old items as removed and every current item as inserted, starting at index 0.
		notifyItemRangeRemoved(0, oldCount);
		notifyItemRangeInserted(0, getItemCount());
	}

	@Override
	public int getItemCount() {
		return recentTags.size();
	}

	@Override
	public void onClick(View v) {
		if (tagListener != null && v.getTag() != null) {
			tagListener.onTagClick((Tag) v.getTag(), null);
		}
	}

	static class RecentTagHolder extends RecyclerView.ViewHolder {
		TextView textView;

		RecentTagHolder(View itemView) {
			super(itemView);

			textView = (TextView) itemView;
		}
	}
}
