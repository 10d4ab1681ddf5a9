/*
 * Renders a list of tags as clickable text chips, optionally with single selection and an extra
 * add-style row. Clicks come back to the adapter, which updates the selected index when selectable
 * and then forwards the tag and sourceTag to a listener taken from the context. Each view stores
 * its Tag as the view tag, and that is how onClick finds the clicked item. Text colors and the
 * background are applied when a holder is created, not on each bind.
 */
package app.pager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BindableViewHolder;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import com.ixlevia.telmelix.data.Tag;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.utils.PackNameFormatter;
import com.ixlevia.telmelix.visual.components.TagLayout;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter<BindableViewHolder<Tag>> implements View.OnClickListener {

	private final LayoutInflater inflater;
	private final List<Tag> tags = new ArrayList<>();
	private final int backgroundRes;
	private TagLayout.TagClickListener tagListener;
	private final boolean selectable;
	/**
	 * Index into tags, where -1 means nothing is selected; it is only used when selectable.
	 */
	private int selectedIndex;
	private String sourceTag = null;
	/**
	 * Read only in onCreateViewHolder, so set it before the list creates its holders; the
	 * ColorStateList below wins over this plain color.
	 */
	public Integer textColor = null;
	public ColorStateList textColorStates = null;
	private boolean withAddItem;

	public TagsAdapter(Context context){
		// Defaults are the standard tag background, not selectable, and no selection.
		this(context, ResourceIds.tagBackground);
	}

	public TagsAdapter(Context context, int backgroundRes) {
		this(context, backgroundRes, false, -1);
	}

	public TagsAdapter(Context context, int backgroundRes, boolean selectable, int selectedIndex) {
		inflater = LayoutInflater.from(context);
		// The listener is picked up only when the context itself implements TagClickListener.
		if (context instanceof TagLayout.TagClickListener) {
			this.tagListener = (TagLayout.TagClickListener) context;
		}
		this.backgroundRes = backgroundRes;
		this.selectable = selectable;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public void onBindViewHolder(BindableViewHolder<Tag> holder, int position) {
		holder.bindItem(tags.get(position));
		if (selectable) {
			holder.itemView.setSelected(selectedIndex == position);
		}
	}

	@Override
	public BindableViewHolder<Tag> onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 1 comes from getItemViewType for the all-filter tag, and it gets the plain add
		// layout with no custom styling.
		if (viewType == 1) {
			View v = inflater.inflate(LayoutRes.tagAddItem, parent, false);
			return new SimpleTagHolder(v, this);
		} else {
			View v = inflater.inflate(LayoutRes.tagItem, parent, false);
			return new StyledTagHolder(v, backgroundRes, textColor, textColorStates, this);
		}
	}

	public void setTags(List<Tag> tags) {
		this.tags.clear();
		this.tags.addAll(tags);
		notifyDataSetChanged();
	}

	public void setShowAddItem(boolean withAddItem) {
		// Does not notify, so only views bound later see the changed type.
		this.withAddItem = withAddItem;
	}

	@Override
	public int getItemCount() {
		return tags.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the add-row type only when the adapter is not selectable, the flag is set, and
		// the tag's id equals ALL_FILTER; every other case is a styled chip.
		return !selectable && withAddItem && ContentRepository.ALL_FILTER.equals(tags.get(position).getId()) ? 1 : 0;
	}

	@Override
	public void onClick(View v) {
		if (selectable) {
			// indexOf yields -1 when the view tag is missing or not in the list, which clears the
			// selection; the full rebind then refreshes every selected state.
			selectedIndex = tags.indexOf((Tag) v.getTag());
			notifyDataSetChanged();
		}

		if (tagListener != null && v.getTag() != null) {
			tagListener.onTagClick((Tag) v.getTag(), sourceTag);
		}
	}

	static class StyledTagHolder extends BindableViewHolder<Tag> {
		TextView textView;

		StyledTagHolder(View itemView, @DrawableRes int backgroundRes, Integer defaultTextColor,
						ColorStateList defaultColorStateList, View.OnClickListener listener) {
			super(itemView);

			textView = (TextView) itemView;
			textView.setOnClickListener(listener);
			// The color state list takes precedence, and with neither set the layout's own text
			// color remains.
			if (defaultColorStateList != null) {
				textView.setTextColor(defaultColorStateList);
			} else if (defaultTextColor != null) {
				textView.setTextColor(defaultTextColor);
			}

			Context context = itemView.getContext();
			textView.setBackground(ResourcesCompat.getDrawable(context.getResources(), backgroundRes, context.getTheme()));
		}

		@Override
		public void bindItem(Tag tag) {
			textView.setTag(tag);
			textView.setText(PackNameFormatter.format(tag.getDisplayName()));
		}
	}

	static class SimpleTagHolder extends BindableViewHolder<Tag> {
		TextView textView;

		SimpleTagHolder(View itemView,View.OnClickListener listener) {
			super(itemView);
			textView = (TextView) itemView;
			textView.setOnClickListener(listener);
		}

		@Override
		public void bindItem(Tag tag) {
			textView.setTag(tag);
			textView.setText(PackNameFormatter.format(tag.getDisplayName()));
		}
	}
}
