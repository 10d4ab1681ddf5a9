/*
 * Feeds an expandable outer list in which every group has a header row and exactly one child: a
 * nested RecyclerView showing the group's pack items either as a non-scrolling grid or as a
 * horizontal strip. Groups live in the groups list. Add and remove calls copy that list, change it
 * and let DiffUtil dispatch the difference, while updateGroup edits a group in place. Each full
 * child bind builds a fresh nested ItemListAdapter from the group's items, whereas partial binds
 * with int[] payloads forward item changes to the existing nested adapter. Header binds copy each
 * group's collapsed state from the holder's payload flags.
 */
package app.pager;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.decoration.GridSpacingDecoration;
import app.decoration.SpacingItemDecoration;
import app.expandable.ExpandableItemAdapter;
import app.expandable.ExpandableItemViewHolder;
import app.listeners.PackEventListener;
import app.resources.R;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.CookieDiffCallback;
import com.ixlevia.telmelix.utils.PackItemMapper;
import com.ixlevia.telmelix.visual.components.PackActionListener;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickersAdapter extends ExpandableItemAdapter<StickersAdapter.GroupHeaderHolder, StickersAdapter.NestedListHolder> {
    /**
     * Used for resources, layout managers and inflation. setupNestedList also casts it to
     * PackActionListener, so it must implement that interface or a full child bind throws
     * ClassCastException.
     */
    private Context context;

    /**
     * Both decorations are built once and shared by every nested list, and each full bind gives a
     * nested list exactly one of them.
     */
    private RecyclerView.ItemDecoration linearDecoration;
    private RecyclerView.ItemDecoration gridDecoration;

    private List<GroupItem> groups;
    /**
     * Reused by getGroupPositions, which clears and refills it on each call, so a list returned
     * earlier changes on the next call.
     */
    private List<Pair<Integer, Integer>> groupPositions;

    /**
     * Passed to the nested adapter's showAd for groups flagged as recently added. While it is
     * null, hasPayload returns false.
     */
    private Object payload;
    /**
     * Counter that gives each new group a distinct id for the stable ids reported by getGroupId.
     * It only grows, so ids of removed groups are not reused.
     */
    private int nextGroupId;
    private int spanCount;

    public StickersAdapter(Context context) {
        this.context = context;

        groups = new ArrayList<>();
        groupPositions = new ArrayList<>();
        // Group ids come from GroupItem.id. Children all report 0 from getChildId, and each group
        // has exactly one child.
        setHasStableIds(true);

        spanCount = context.getResources().getInteger(R.integer.simple_grid_span_count);

        int spacing = context.getResources().getDimensionPixelSize(R.dimen.item_margin);
        linearDecoration = new SpacingItemDecoration(spacing, 0);
        gridDecoration = new GridSpacingDecoration(spacing);
    }

    /**
     * Grid manager with scrolling turned off on both axes, so the nested grid lays out all its
     * items and the outer list does the scrolling.
     */
    private RecyclerView.LayoutManager createGridLayoutManager(Context context, int spanCount) {
        return new GridLayoutManager(context, spanCount) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    /**
     * Horizontal strip that scrolls sideways only and leaves vertical scrolling to the outer list.
     */
    private RecyclerView.LayoutManager createLinearLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return 0;
    }

    /**
     * Inserts a group at pos and animates the change. The old list is copied before the insert so
     * CookieDiffCallback can compare the before and after states. res becomes the group's key,
     * which the header shows as a string resource. pos must lie between 0 and the group count, or
     * ArrayList.add throws.
     */
    public void addGroupAt(
            int pos, List<PackItem> photos, int res, boolean gridLayout, boolean isCollapsed, boolean recentlyAdded) {
        List<GroupItem> oldList = new ArrayList<>(groups);
        GroupItem group = new GroupItem(nextGroupId++, photos, res, gridLayout, isCollapsed);
        group.setRecentlyAdded(recentlyAdded);
        groups.add(pos, group);
        DiffUtil.calculateDiff(new CookieDiffCallback<>(oldList, groups)).dispatchUpdatesTo(this);
    }

    /**
     * Appends by inserting at the current size.
     */
    public void addGroup(List<PackItem> photos, int res, boolean gridLayout, boolean isCollapsed, boolean recentlyAdded) {
        addGroupAt(groups.size(), photos, res, gridLayout, isCollapsed, recentlyAdded);
    }

    /**
     * Linear scan by key. When several groups share a key, any one of them counts.
     */
    public boolean containsGroup(int groupKey) {
        for (GroupItem group : groups) {
            if (group.groupKey == groupKey) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first group with the key, or null if none has it.
     */
    public GroupItem findGroup(int groupKey) {
        for (GroupItem group : groups) {
            if (group.groupKey == groupKey) {
                return group;
            }
        }

        return null;
    }

    /**
     * For each group holding an item of packId, records a pair of the group's running index and
     * the index of the first such item inside it. The running index grows by one per group, and by
     * one more before scanning an expanded group. With a collapsed group A followed by an open
     * group B, A yields index 0 and B index 2. Groups without the pack add no pair.
     */
    public List<Pair<Integer, Integer>> getGroupPositions(int packId) {
        groupPositions.clear();

        int i = 0;
        for (GroupItem group : groups) {
            if (!group.isCollapsed()) {
                i++;
            }

            int j = 0;
            for (PackItem packItem : group.photos) {
                if (packItem.getPackId() == packId) {
                    groupPositions.add(Pair.create(i, j));
                    break;
                }
                j++;
            }

            i++;
        }

        return groupPositions;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPos) {
        return groups.get(groupPos).id;
    }

    /**
     * Each group always has exactly one child, the nested list row.
     */
    @Override
    public int getChildrenCount(int groupPos) {
        return 1;
    }


    /**
     * Full bind of a child row. It resets the decoration, layout manager and adapter, because a
     * recycled holder may last have shown a group with the other layout type.
     */
    public void setupNestedList(final NestedListHolder holder, int groupPos, int childPos, int viewType) {
        GroupItem group = groups.get(groupPos);
        // Each bind adds exactly one decoration, so removing the one at index 0 keeps decorations
        // from stacking when a holder is rebound.
        if (holder.recyclerView.getItemDecorationCount() > 0) {
            holder.recyclerView.removeItemDecorationAt(0);
        }

        if (group.gridLayout) {
            GridLayoutManager layoutManager = (GridLayoutManager) createGridLayoutManager(context, spanCount);
            holder.recyclerView.setLayoutManager(layoutManager);
            holder.recyclerView.addItemDecoration(gridDecoration);

            // In landscape no lookup is set, so every item takes a single span.
            if (!AppCore.isLandscape()) {
                layoutManager.setSpanSizeLookup(
                        new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Negative positions fall back to one span.
                                if (position < 0) {
                                    return 1;
                                }

                                RecyclerView.Adapter adapter = holder.recyclerView.getAdapter();
                                if (adapter != null) {
                                    // items of view type 2 take the whole row
                                    return adapter.getItemViewType(position) == 2 ? spanCount : 1;
                                }

                                return 1;
                            }
                        });
            }
        } else {
            holder.recyclerView.setLayoutManager(createLinearLayoutManager(context));
            holder.recyclerView.addItemDecoration(linearDecoration);
        }

        ItemListAdapter adapter;
        // A new nested adapter is created on every full bind. Ad clicks are wired only when the
        // context also implements PackEventListener.
        adapter = new ItemListAdapter((PackActionListener) context);
        if (context instanceof PackEventListener) {
            adapter.setAdClickListener((PackEventListener) context);
        }

        // PackItemMapper converts the items into the nested adapter's list type; the raw List cast
        // bridges the generic types.
        adapter.setItemList((List) group.photos.stream().map(new PackItemMapper()).collect(Collectors.toList()));
        // Only groups flagged as recently added show the stored payload through showAd.
        if (group.recentlyAdded) {
            adapter.showAd(payload);
        }

        holder.recyclerView.setAdapter(adapter);
    }

    /**
     * With no payloads, the whole nested list is rebuilt. Otherwise only int[] payloads are read,
     * as position, itemId and action. The first entry is the nested position to refresh, and the
     * other two reach the nested adapter as a Pair. Other payload types are ignored, and each
     * int[] needs at least three entries.
     */
    @Override
    public void onBindChildViewHolder(NestedListHolder holder, int groupPos, int childPos, int viewType, List<Object> payloads) {
        if (payloads.isEmpty()) {
            setupNestedList(holder, groupPos, childPos, viewType);
        } else {
            for (Object payload : payloads) {
                if (payload.getClass().isAssignableFrom(int[].class)) {
                    int[] info = (int[]) payload;
                    int groupKey = info[0];

                    final RecyclerView.Adapter adapter = holder.recyclerView.getAdapter();
                    if (adapter != null) {
                        int itemId = info[1];
                        int action = info[2];
                        adapter.notifyItemChanged(groupKey, Pair.create(itemId, action));
                    }
                }
            }
        }
    }

    /**
     * Sets the title from groupKey, used as a string resource id. When the top bit of the holder's
     * payload flags is set, bit 4 gives the collapsed state: it is stored in the group and chooses
     * the expand or shrink icon. Otherwise the icon is left as it was.
     */
    @Override
    public void onBindGroupViewHolder(GroupHeaderHolder holder, int groupPos, int childPos) {
        GroupItem group = groups.get(groupPos);

        holder.titleView.setText(group.groupKey);

        int flags = holder.getPayloadFlags();
        if ((flags & 0x80000000) != 0) {
            boolean isCollapsed = (flags & 4) != 0;
            group.setCollapsed(isCollapsed);
            holder.iconView.setImageResource(isCollapsed ? R.drawable.expand_icon_dark : R.drawable.shrink_icon_dark);
        }
    }

    @Override
    public boolean canBindGroupView(GroupHeaderHolder holder, int groupPos, int childPos, int viewType, boolean expand) {
        return true;
    }

    /**
     * Inflated without a parent, so the layout params are set here: full width, and height
     * wrapping the content. The layout's root must be a RecyclerView, because NestedListHolder
     * casts the item view to one.
     */
    @Override
    public NestedListHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.stickers_nested_list, null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return new NestedListHolder(view);
    }

    /**
     * Same inflation as the child rows, applied to the header layout.
     */
    @Override
    public GroupHeaderHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.stickers_group_header, null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return new GroupHeaderHolder(view);
    }

    /**
     * Removes every group with the key, not just the first, then dispatches the diff against the
     * copy taken beforehand. An unknown key changes nothing.
     */
    public void removeGroup(int key) {
        List<GroupItem> oldList = new ArrayList<>(groups);
        Iterator<GroupItem> itemIterator = groups.iterator();
        while (itemIterator.hasNext()) {
            GroupItem item = itemIterator.next();
            if (item.groupKey == key) {
                itemIterator.remove();
            }
        }
        DiffUtil.calculateDiff(new CookieDiffCallback<>(oldList, groups)).dispatchUpdatesTo(this);
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Replaces a group's items and clears its recently added flag.
     */
    public void updateGroupPhotos(List<PackItem> photos, int groupKey) {
        updateGroup(photos, groupKey, false);
    }

    /**
     * Edits the group in place without notifying the adapter, so the new items and flag appear
     * only when that group's child row is next fully bound. An unknown key is ignored.
     */
    public void updateGroup(List<PackItem> photos, int groupKey, boolean recentlyAdded) {
        GroupItem group = findGroup(groupKey);
        if (group != null) {
            group.photos = photos;
            group.recentlyAdded = recentlyAdded;
        }
    }

    public boolean hasPayload() {
        return payload != null;
    }

    /**
     * Clears the adapter of each nested list that is still attached, so those rows no longer hold
     * their nested adapters.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // release the nested adapters of the visible children
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(child);
                    if (viewHolder instanceof NestedListHolder) {
                        ((NestedListHolder) viewHolder).recyclerView.setAdapter(null);
                    }
                }
            }
        }
    }

    /**
     * One group. id is the stable id, and groupKey is both the lookup key and the header's title
     * resource. equals and hashCode use only groupKey, gridLayout and photos, leaving out id,
     * collapsed and recentlyAdded.
     */
    static class GroupItem {
        int id;
        int groupKey;
        List<PackItem> photos;
        boolean gridLayout;
        boolean collapsed;
        boolean recentlyAdded;

        GroupItem(int id, List<PackItem> photos, int groupKey, boolean gridLayout, boolean isCollapsed) {
            this.id = id;
            this.photos = photos;
            this.groupKey = groupKey;
            this.gridLayout = gridLayout;
            this.collapsed = isCollapsed;
        }

        boolean isCollapsed() {
            return collapsed;
        }

        void setCollapsed(boolean collapsed) {
            this.collapsed = collapsed;
        }

        public void setRecentlyAdded(boolean recentlyAdded) {
            this.recentlyAdded = recentlyAdded;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GroupItem that = (GroupItem) o;

            if (groupKey != that.groupKey) return false;
            if (gridLayout != that.gridLayout) return false;
            return photos.equals(that.photos);

        }

        @Override
        public int hashCode() {
            int result = photos.hashCode();
            result = 31 * result + groupKey;
            result = 31 * result + (gridLayout ? 1 : 0);
            return result;
        }
    }

    static class GroupHeaderHolder extends ExpandableItemViewHolder {
        TextView titleView;
        ImageView iconView;

        GroupHeaderHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.item_miniature);
        }
    }

    /**
     * Holder whose item view is itself the nested RecyclerView.
     */
    public static class NestedListHolder extends ExpandableItemViewHolder {
        public RecyclerView recyclerView;

        NestedListHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) itemView;
        }
    }
}
