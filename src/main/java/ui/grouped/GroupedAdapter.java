package ui.grouped;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Interface similar to {@link RecyclerView.Adapter} but with grouping support
 *
 * @param <GVH> The {@link RecyclerView.ViewHolder} subclass for RecyclerView groups
 * @param <CVH> The {@link RecyclerView.ViewHolder} subclass for RecyclerView children inside groups
 */
public interface GroupedAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder> {
    /**
     * Should group be expandable.
     *
     * @return {@code true} if group can expand and {@code false} otherwise
     */
    boolean isGroupExpandable(int groupPosition);

    /**
     * Gets the number of groups.
     *
     * @return the number of groups.
     */
    int getGroupCount();

    /**
     * Gets the number of children in a specified group.
     *
     * @param groupPosition the position of the group for which the children count
     *                      should be returned.
     * @return the children count in the specified group.
     */
    int getChildCount(int groupPosition);

    /**
     * Gets the type of a group at the specified position
     *
     * @param groupPosition the position of the group for which the type should be returned.
     * @return type of the group.
     * @see RecyclerView.Adapter#getItemViewType(int)
     */
    int getGroupType(int groupPosition);

    /**
     * Gets the type of a child for the specific group
     *
     * @param groupPosition the group that contains a child
     * @param childPosition the position of the child for which the type should be returned.
     * @return type of the child.
     * @see RecyclerView.Adapter#getItemViewType(int)
     */
    int getChildType(int groupPosition, int childPosition);

    /**
     * Convert a group and a child position to a unique identifier.
     *
     * @param groupPosition The position of the group the child resides in
     * @param childPosition The position of the child with respect to other
     *                      children in the group
     * @return A unique identifier for the child
     * @see RecyclerView.Adapter#getItemId(int)
     */
    long getChildId(int groupPosition, int childPosition);

    /**
     * Convert a group position to unique id
     *
     * @return unique id
     * @see RecyclerView.Adapter#getItemId(int)
     */
    long getGroupId(int groupPosition);

    /**
     * Creates a new {@link RecyclerView.ViewHolder} (group) for a given viewType.
     *
     * @see RecyclerView.Adapter#createViewHolder(ViewGroup, int)
     */
    GVH createGroupViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds a {@link RecyclerView.ViewHolder} (group) at the groupPosition
     */
    void bindGroupViewHolderWithPayloads(GVH holder, int groupPosition, int position, List<Object> payloads);

    /**
     * Binds a {@link RecyclerView.ViewHolder} (group) at the groupPosition
     */
    void bindGroupViewHolder(GVH holder, int groupPosition, int position);

    /**
     * Creates a new {@link RecyclerView.ViewHolder} (child) for a given viewType.
     *
     * @see RecyclerView.Adapter#createViewHolder(ViewGroup, int)
     */
    CVH createChildViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds a {@link RecyclerView.ViewHolder} (child) at the childPosition and the groupPosition
     */
    void bindChildViewHolderWithPayloads(CVH holder, int groupPosition, int childPosition, int viewType, List<Object> payloads);

    /**
     * Called when a group view holder could not be recycled.
     *
     * @see RecyclerView.Adapter#onFailedToRecycleView(RecyclerView.ViewHolder)
     */
    boolean onFailedToRecycleGroup(GVH holder, int groupPosition, int viewType, int adapterPosition, boolean isExpanded);

    /**
     * Check this group item has to be updated
     *
     * @param isExpanded current state of expanding
     */
    boolean isGroupChanged(int groupPosition, boolean isExpanded, Object payload);

    /**
     * Check this child item has to be updated
     *
     * @param isExpanded current state of expanding
     */
    boolean isChildChanged(int groupPosition, boolean isExpanded, Object payload);
}
