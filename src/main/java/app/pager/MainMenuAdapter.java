/*
 * Shows the main-menu entries as a RecyclerView list keyed by each item's title resource id, which
 * serves as view id, item id and lookup key at once. Items can be removed and later restored, and
 * every change goes through updateItems, which diffs the old list against the new one and
 * dispatches fine-grained notifications. originalItems keeps the full starting list so restoreItem
 * can put an entry back in its original relative place. Clicks go to the base adapter's selection
 * listener together with the clicked view's id.
 */
package app.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.highlight.HighlightManager2;
import app.resources.IdResources;
import app.resources.LayoutRes;

import com.ixlevia.telmelix.data.MainMenuItem;
import com.ixlevia.telmelix.utils.CookieDiffCallback;
import com.ixlevia.telmelix.utils.TextWrapCache;
import com.ixlevia.telmelix.visual.components.ImageTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainMenuAdapter extends BaseRecyclerAdapter<MainMenuAdapter.MainMenuViewHolder> {

    /**
     * Copy of the constructor list that no method here modifies; it gives the canonical order used
     * by restoreItem.
     */
    private final List<MainMenuItem> originalItems;
    /**
     * Current visible list, held by reference, so a list passed to the constructor or to
     * updateItems should not be changed by the caller afterwards.
     */
    private List<MainMenuItem> items;

    private final String simpleName = getClass().getSimpleName();

    public MainMenuAdapter(Context context, List<MainMenuItem> items) {
        super(context);
        this.items = items;
        originalItems = new ArrayList<>(items);
    }

    @Override
    public int toAdapterPosition(int id) {
        // Linear scan by title id: on duplicates the first match wins, and -1 means the id is
        // absent.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTitleRes() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSelectedPosition() { return selectedPosition; }

    public int indexOfId(int itemId) {
        return findIndexOfId(items, itemId);
    }

    public int findIndexOfId(List<MainMenuItem> list, int itemId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitleRes() == itemId) return i;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(MainMenuViewHolder holder, int position) {
        MainMenuItem item = items.get(position);
        // selectedPosition is compared with the title id rather than with position, so it holds
        // the selected item's id.
        holder.itemView.setSelected(selectedPosition == item.getTitleRes());
        holder.imageText.setId(item.getTitleRes());
        holder.imageText.setImageResource(item.getGroupId());
        final AppCompatTextView textView = holder.imageText.getTextView();
        // The text is looked up in TextWrapCache by the icon resource id, and buildItemText is
        // passed as the builder that wraps the text for this text view.
        textView.setText(TextWrapCache.getCachedString(item.getIconRes(), () -> buildItemText(textView, item)));
        // The highlight footer is bound under this class's simple name plus the item's title id.
        HighlightManager2.getInstance().bindHighlight(holder.footerView, simpleName, item.getTitleRes());

        // This view id is what onClick reports as the clicked id.
        holder.itemView.setId(item.getTitleRes());
        holder.itemView.setOnClickListener(this);
    }

    private static String buildItemText(AppCompatTextView textView, MainMenuItem item) {
        final int iconRes = item.getIconRes();
        return TextWrapCache.wrapTextToWidth(textView, iconRes);
    }

    @Override
    public MainMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout attributes from the XML are not resolved
        // against a parent.
        View view = View.inflate(context, LayoutRes.mainMenuItem, null);
        return new MainMenuViewHolder(view);
    }

    @Override
    public void bindSelection(MainMenuViewHolder holder, int position) {
        // Refreshes only the selected state, without rebinding the image or the text.
        MainMenuItem item = items.get(position);
        holder.itemView.setSelected(selectedPosition == item.getTitleRes());
    }

    public void removeItemById(int itemId) {
        int index = indexOfId(itemId);
        if (index == -1) return;

        // Working on a copy keeps the current list intact for the diff in updateItems.
        List<MainMenuItem> newList = new ArrayList<>(items);
        newList.remove(index);

        updateItems(newList);
    }

    public int restoreItem(int id) {
        // The item is already visible, so there is nothing to restore and -1 is returned.
        if (indexOfId(id) > -1) return -1;

        // Filters the original list down to the still-visible items plus the one being restored,
        // keeping the original order. For example, with originals A,B,C,D, visible A,D and a
        // restore of C, the result is A,C,D and the method returns 1. An id missing from the
        // originals just rebuilds the visible list and returns -1.
        List<MainMenuItem> full = new ArrayList<>(originalItems);
        Iterator<MainMenuItem> iterator = full.iterator();
        while (iterator.hasNext()) {
            MainMenuItem item = iterator.next();
            if (item.getTitleRes() != id && !items.contains(item)) {
                iterator.remove();
            }
        }

        int restoredIndex = findIndexOfId(full, id);

        updateItems(full);
        return restoredIndex;
    }


    public void updateItems(List<MainMenuItem> newItems) {
        // The diff has to be computed against the old list before the field is replaced;
        // dispatching afterwards lets the triggered callbacks see the new count.
        final DiffUtil.DiffResult diffResult = DiffUtil
                .calculateDiff(new CookieDiffCallback<>(items, newItems));
        items = newItems;
        diffResult.dispatchUpdatesTo(this);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getTitleRes();
    }

    @Override
    public void onClick(View v) {
        if (selectionListener != null) {
            // Falls back to position 0 when the view carries no tag.
            int position = v.getTag() == null ? 0 : (int) v.getTag();
            selectionListener.onMiniatureClick(this, v, position, v.getId());
        }
    }

    public static class MainMenuViewHolder extends RecyclerView.ViewHolder {
        ImageTextView imageText;
        View footerView;

        MainMenuViewHolder(View itemView) {
            super(itemView);
            imageText = itemView.findViewById(IdResources.mainMenuImageText);
            footerView = itemView.findViewById(IdResources.mainMenuFooter);
        }
    }
}
