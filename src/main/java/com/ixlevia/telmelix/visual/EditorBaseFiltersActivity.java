/*
 * Runs the filter-picking screen shared by filter-based editors: the user picks a category, then a
 * filter from it, and can apply, remove or save that filter. onCreate wires the views for large or
 * small screens, and each category click runs updateFilterList, which rebuilds the adapters and
 * the bottom bar from the current filterTitle, filterType and selectedFilterId. Every click
 * handler reads and writes that shared state, plus the FilterManager singleton, before redrawing.
 * Choosing the already selected filter again, or cancelling with pending changes, saves the
 * operation through PSApplication.saveOperation and then closes the activity.
 */
package com.ixlevia.telmelix.visual;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlevia.colorsplash.visual.ColorSplashActivity;
import com.ixlevia.telmelix.algorithm.AlgorithmManager;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Filter;
import com.ixlevia.telmelix.utils.FilterManager;
import com.ixlevia.telmelix.utils.UsageTracker;
import com.ixlevia.telmelix.utils.cache.CacheProvider;
import com.ixlevia.telmelix.visual.adapter.FilterListAdapter;
import com.ixlevia.telmelix.visual.adapter.FilterThumbnailAdapter;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ChoiceDialog;
import com.ixlevia.telmelix.visual.components.HorizontalListView;

import java.util.Vector;

/**
 * Base activity for editors that work with filters.
 */
public class EditorBaseFiltersActivity extends EditorBaseActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Only stored by setApplyEnabled and returned by isApplyEnabled; nothing in this class reads
     * it to decide anything.
     */
    private boolean applyEnabled;

    /**
     * Left null on small screens; on large screens it is created here in onCreate and created
     * again on every updateFilterList, so null checks guard each use.
     */
    protected FilterThumbnailAdapter thumbnailAdapter;
    /**
     * Null means no category has been chosen yet, which makes updateFilterList pick a default; the
     * value is also the key under which usage is recorded in onDestroy.
     */
    protected String filterTitle;
    /**
     * Holds one of the FilterManager category constants and selects which filters updateFilterList
     * loads; updateFilterIcon compares it by reference.
     */
    protected String filterType;
    protected ListView filterListView;
    protected int spanCount = 1;
    /**
     * -1 means no filter is selected; setupBottomBar and updateFilterList test for it before
     * looking the filter up.
     */
    public int selectedFilterId = -1;
    public Filter selectedFilter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.op_cancel:
                // applyChanges finishes the activity only after the save completes, so this branch
                // must not call finish itself.
                if ((pendingTask != null) && pendingTask.hasChanges()) {
                    applyChanges();
                }
                else {
                    finish();
                }
                break;
            case R.id.tool_filters:
                bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
                bottomBar.showCategoryMenu(selectedButtonId);
                break;
            case R.id.toggle_button:
                toggleFilterPanel();
                break;
            case R.id.apply_button:
                // With the base isFilterApplicable returning false, the apply button does nothing
                // unless a subclass overrides it.
                if (isFilterApplicable() && FilterManager.getInstance().hasFilter(selectedFilterId)) {
                    Filter filter = FilterManager.getInstance().getFilter(selectedFilterId);
                    if (filter.isApplied()) {
                        removeFilter(filter);
                    }
                    else {
                        applyFilter();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        final Filter filter = FilterManager.getInstance().getFilter(v.getId());
        if (filter == null) {
            return false;
        }
        if (filter.isApplied()) {
            // Option index 0 is Remove, so the dialog's clicked view id 0 means remove and any
            // other id dismisses.
            new ChoiceDialog(this, "", new String[] {getResources().getString(R.string.remove), getResources().getString(R.string.cancel)}, "") {
                @Override
                public final void onClick(View v) {
                    if (v.getId() == 0) {
                        removeFilter(filter);
                        // In the classic category, removing the last applied filter moves the
                        // screen to the no-filter category; otherwise the current list is just
                        // rebuilt to show the new state.
                        if (filterType.equals(FilterManager.CLASSIC)) {
                            if (FilterManager.getInstance().getAppliedFilters().size() == 0) {
                                filterTitle = getResources().getString(R.string.no_filter);
                                if (EditorBaseFiltersActivity.this instanceof ColorSplashActivity)
                                    filterType = FilterManager.SPLASH_NO_FILTER;
                                else
                                    filterType = FilterManager.NO_FILTER;
                                updateFilterList();
                                selectedButtonId = R.id.no_filter;
                            }
                            else
                                updateFilterList();
                        }
                    }
                    else {
                        dismiss();
                    }
                }
            }.show();

        }
        else {
            // Captured before the dialog because the inner onClick parameter shadows v and would
            // give the option index instead of the filter id.
            final int pressedFilterId = v.getId();
            new ChoiceDialog(this, "", new String[] {getResources().getString(R.string.apply), getResources().getString(R.string.cancel)}, "") {
                @Override
                public final void onClick(View v) {
                    if (v.getId() == 0) {
                        // applyFilter reads selectedFilterId, so the pressed id has to be stored
                        // first.
                        selectedFilterId = pressedFilterId;
                        applyFilter();
                    }
                    else {
                        dismiss();
                    }
                }
            }.show();
        }

        return true;
    }

    protected void onFilterChanged(int filterId) {}

    protected void onFiltersReset() {}

    /**
     * Sets up the large-screen side panel or the small-screen horizontal strip; the filter content
     * itself is filled in later by updateFilterList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasFilters = true;
        // The filter thumbnail cache comes from slot 0 of CacheProvider.
        filterCache = CacheProvider.get(0);
        selectedButtonId = R.id.no_filter;

        toggleButton = (ImageView) findViewById(R.id.toggle_button);
        filterContainer = (RelativeLayout) findViewById(R.id.filter_container);
        filterGrid = (GridView) findViewById(R.id.grid);

        // On large screens the color splash editor uses a one-cell-wide vertical list, while other
        // editors get a grid columnCount cells wide plus a category thumbnail list, both pinned to
        // the right edge.
        if (PSApplication.isLargeScreen()) {
            if (this instanceof ColorSplashActivity) {
                bottomList = (ListView) findViewById(R.id.bottom_list);
                ((ListView) bottomList).setDivider(null);
                ((ListView) bottomList).setDividerHeight(0);

                // color splash filters width
                int width = getResources().getDimensionPixelSize(R.dimen.grid_cell_width);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,  RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                filterContainer.setLayoutParams(layoutParams);
            }
            else {
                filterGrid.setVisibility(View.VISIBLE);

                int width = getResources().getDimensionPixelSize(R.dimen.grid_cell_width) * columnCount;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,  RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                filterContainer.setLayoutParams(layoutParams);

                findViewById(R.id.filter_vertical_scroll).setVisibility(View.VISIBLE);
                filterListView = (ListView) findViewById(R.id.thumbnails_list);
                filterListView.setDivider(null);
                filterListView.setDividerHeight(0);
                thumbnailAdapter = new FilterThumbnailAdapter(this);
                thumbnailAdapter.setSelectedId(selectedButtonId);
                filterListView.setAdapter(thumbnailAdapter);
                filterListView.setOnItemClickListener(this);
            }
        } else {
            // Small screens use a horizontal strip whose item width comes from the operation item
            // dimension.
            bottomList = (HorizontalListView) findViewById(R.id.bottom_list_container);

            ((HorizontalListView) bottomList).setItemWidth(PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.operation_item_width));
        }
    }

    /**
     * This method removes the specified filter from the list of applied filters.
     * @param filter The specified filter.
     */
    private void removeFilter(Filter filter) {
        // After removal the apply button goes back to its apply icon, and the thumbnails are
        // redrawn only when no applied filter remains.
        filter.remove();
        ((ImageView) findViewById(R.id.apply_button)).setImageResource(R.drawable.apply_button);
        Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.filter_removed, Toast.LENGTH_LONG).show();
        if ((FilterManager.getInstance().getAppliedFilters().isEmpty()) && thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
            filterListView.invalidate();
        }
    }

    /**
     * This method applies the currently selected filter.
     */
    protected final void applyFilter() {
        // The empty state is read before apply() so that the thumbnails are refreshed only on the
        // change from no applied filters to one.
        boolean isEmpty = FilterManager.getInstance().getAppliedFilters().isEmpty();
        Filter filter = FilterManager.getInstance().getFilter(selectedFilterId);
        filter.apply();
        ((ImageView) findViewById(R.id.apply_button)).setImageResource(R.drawable.remove_button);
        Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.filter_applied, Toast.LENGTH_LONG).show();
        if (isEmpty && thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
            filterListView.invalidate();
        }
    }

    /**
     * Clears the manager's state and returns to the no-filter category; selectedButtonId is set
     * after the rebuild, so the rebuild itself still sees the previous button id.
     */
    protected final void resetFilterSelection() {
        FilterManager.getInstance().reset();
        filterTitle = getResources().getString(R.string.no_filter);
        filterType = FilterManager.NO_FILTER;
        updateFilterList();
        selectedButtonId = R.id.no_filter;
    }

    /**
     * Fills in a default category if none is set, loads that category's filters, binds a new
     * FilterListAdapter to the grid or list, and rebuilds the bottom bar and tool icon.
     */
    protected final void updateFilterList() {
        // set default filter parameters
        if (filterTitle == null) {
            // Default category: favorites when at least one filter is applied, otherwise no
            // filter; EditorFiltersActivity always starts at no filter, and color splash uses its
            // own splash constants.
            if (this instanceof ColorSplashActivity) {
                if (FilterManager.getInstance().getAppliedCount() > 0) {
                    filterTitle = getResources().getString(R.string.favorites);
                    filterType = FilterManager.SPLASH_FAVORITES;
                    selectedButtonId = R.id.favorites_button;
                }
                else {
                    filterTitle = getResources().getString(R.string.no_filter);
                    filterType = FilterManager.SPLASH_NO_FILTER;
                    selectedButtonId = R.id.no_filter;
                }
            }
            else {
                if (!(this instanceof EditorFiltersActivity) && FilterManager.getInstance().getAppliedCount() > 0) {
                    filterTitle = getResources().getString(R.string.favorites);
                    filterType = FilterManager.FAVORITES;
                    selectedButtonId = R.id.favorites_button;
                }
                else {
                    filterTitle = getResources().getString(R.string.no_filter);
                    filterType = FilterManager.NO_FILTER;
                    selectedButtonId = R.id.no_filter;
                }
            }
        }

        // get filters data
        FilterManager.getInstance().refresh();
        // refresh() runs first so the list reflects the manager's latest applied state.
        Vector<Filter> filters = FilterManager.getInstance().getFilters(filterType);

        // Only categories outside these six fixed ones are passed through filterList before being
        // shown, for example ARTISTIC or MODERN.
        boolean showRemoved = !(filterType.equals(FilterManager.NO_FILTER) || filterType.equals(FilterManager.FAVORITES) || filterType.equals(FilterManager.STYLIZATION) || filterType.equals(FilterManager.SPLASH_FAVORITES) || filterType.equals(FilterManager.SPLASH_NO_FILTER) || filterType.equals(FilterManager.CLASSIC));
        if (showRemoved)
            filters = FilterManager.getInstance().filterList(filters);

        // create and set filter adapter for the list / grid view
        filterAdapter = new FilterListAdapter(this, filters);
        // The new adapter carries the current selection across category switches, so the
        // highlighted filter stays marked when it appears in the new list.
        filterAdapter.setSelectedId(selectedFilterId);

        if (PSApplication.isLargeScreen()) {
            toggleButton.setBackgroundResource(R.drawable.hide_filters_list);
            // The panel is columnCount grid cells wide, matching the width set in onCreate.
            int width = getResources().getDimensionPixelSize(R.dimen.grid_cell_width) * columnCount;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,  RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            if (bottomList != null)
                bottomList.setVisibility(View.GONE);
            filterGrid.setVisibility(View.VISIBLE);
            filterGrid.setNumColumns(columnCount);
            filterGrid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.square_grid_item_width));
            // Vertical spacing is half the slack left after the items. With a 120 px cell, a 100
            // px item and 2 columns, the width is 240 and the spacing is (240 - 200) / 2 = 20.
            filterGrid.setVerticalSpacing((layoutParams.width - getResources().getDimensionPixelSize(R.dimen.square_grid_item_width) * columnCount) / 2);
            filterGrid.setAdapter(filterAdapter);
            filterGrid.setOnItemClickListener(this);

            filterContainer.setLayoutParams(layoutParams);

            findViewById(R.id.filter_vertical_scroll).setVisibility(View.VISIBLE);
            filterListView = (ListView) findViewById(R.id.thumbnails_list);
            filterListView.setDivider(null);
            filterListView.setDividerHeight(0);
            // A fresh thumbnail adapter takes selectedButtonId as it is now; callers that change
            // the button id afterwards push it into the adapter themselves.
            thumbnailAdapter = new FilterThumbnailAdapter(this);
            thumbnailAdapter.setSelectedId(selectedButtonId);
            filterListView.setAdapter(thumbnailAdapter);
            filterListView.setOnItemClickListener(this);
        } else {
            // On small screens the grid is reused only while it is showing; otherwise the
            // horizontal strip is filled and scrolled to the selected position.
            if (filterGrid.getVisibility() == View.VISIBLE) {
                filterGrid.setAdapter(filterAdapter);
                filterGrid.setOnItemClickListener(this);
                refreshFilterGrid();
            } else {
                prepareBottomList();
                bottomList.setVisibility(View.VISIBLE);
                bottomList.setAdapter(filterAdapter);
                bottomList.setSelection(filterAdapter.getSelectedPosition());
                bottomList.setOnItemClickListener(this);
            }
        }

        // The control button is added only when a filter is selected.
        setupBottomBar(selectedFilterId != -1);
        updateFilterIcon();
    }

    protected void hideFilterViews() {
        // Does nothing when the container is already hidden; otherwise it hides the container
        // along with the list and the grid.
        if (filterContainer.getVisibility() == View.VISIBLE) {
            filterContainer.setVisibility(View.GONE);
            bottomList.setVisibility(View.GONE);
            filterGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public final void applyChanges() {
        EditorTaskCompleteListener listener = new EditorTaskCompleteListener() {
            @Override
            public void onTaskComplete() {
                finish();
            }
        };
        PSApplication.saveOperation(this, FilterManager.getInstance().getFilter(selectedFilterId).getOperation(), "filters", listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The recorded value is the current time in milliseconds, not a duration, joined by a
        // comma to the selected button id, under the category title as key.
        UsageTracker usageTracker = PSApplication.getInstance().getUsageTracker();
        long timeSpent = System.currentTimeMillis();
        usageTracker.putValue(filterTitle, String.valueOf(timeSpent) + "," + String.valueOf(selectedButtonId));
        // Runs after super.onDestroy and clears the shared AlgorithmManager state.
        AlgorithmManager.getInstance().clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Grid cells wrap the real button in a LinearLayout, so the first child's id is used for
        // the dispatch below; large screens open the panel if hidden, and small screens toggle it.
        if (parent instanceof GridView && !(this instanceof ColorSplashActivity)) {
            filterAdapter.setSelectedPosition(position);
            View wrapper = ((LinearLayout) view).getChildAt(0);
            if (PSApplication.isLargeScreen()) {
                if (!isFilterPanelShown()) toggleFilterPanel();
            } else {
                filterAdapter.setSelectedId(wrapper.getId());
                toggleFilterPanel();
            }
            view = wrapper;
        }

        // Each category case sets the title and type, rebuilds, and only then stores
        // selectedButtonId and pushes it into the thumbnail adapter, because the rebuild created
        // that adapter with the old id.
        switch (view.getId()) {
            case R.id.no_filter:
                filterTitle = getResources().getString(R.string.no_filter);
                if (this instanceof ColorSplashActivity)
                    filterType = FilterManager.SPLASH_NO_FILTER;
                else
                    filterType = FilterManager.NO_FILTER;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.favorites_button:
                filterTitle = getResources().getString(R.string.favorites);
                if (this instanceof ColorSplashActivity)
                    filterType = FilterManager.SPLASH_FAVORITES;
                else
                    filterType = FilterManager.FAVORITES;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.stylization_button:
                filterTitle = getResources().getString(R.string.stylization);
                filterType = FilterManager.STYLIZATION;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.classic_button:
                filterTitle = getResources().getString(R.string.classic);
                filterType = FilterManager.CLASSIC;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.artistic_button:
                filterTitle = getResources().getString(R.string.artistic);
                filterType = FilterManager.ARTISTIC;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.modern_button:
                filterTitle = getResources().getString(R.string.modern);
                filterType = FilterManager.MODERN;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.black_white_button:
                filterTitle = getResources().getString(R.string.black_and_white);
                filterType = FilterManager.BLACK_AND_WHITE;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.dreams_button:
                filterTitle = getResources().getString(R.string.dreams);
                filterType = FilterManager.DREAMS;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.color_button:
                filterTitle = getResources().getString(R.string.color);
                filterType = FilterManager.COLOR;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.dark_black_button:
                filterTitle = getResources().getString(R.string.dark_and_black);
                filterType = FilterManager.DARK_AND_BLACK;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.grunge_button:
                filterTitle = getResources().getString(R.string.grunge);
                filterType = FilterManager.GRUNGE;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.grunge_vintage_button:
                filterTitle = getResources().getString(R.string.grunge_and_vintage);
                filterType = FilterManager.GRUNGE_AND_VINTAGE;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            case R.id.black_color_button:
                filterTitle = getResources().getString(R.string.black_and_color);
                filterType = FilterManager.BLACK_AND_COLOR;
                updateFilterList();
                selectedButtonId = view.getId();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.setSelectedId(selectedButtonId);
                    filterListView.invalidateViews();
                }
                break;
            default:
                // Tapping the filter that is already selected saves it and closes the activity
                // instead of reselecting it.
                if (selectedFilterId == view.getId()) {
                    applyChanges();
                    break;
                }
                // Ids the manager does not know are ignored, which leaves the selection unchanged.
                if (FilterManager.getInstance().hasFilter(view.getId())) {
                    selectedFilterId = view.getId();
                    // The apply button may be absent from the layout, so the icon is switched
                    // between remove and apply only when it exists.
                    if (findViewById(R.id.apply_button) != null) {
                        if (FilterManager.getInstance().getFilter(selectedFilterId).isApplied())
                            ((ImageView) findViewById(R.id.apply_button)).setImageResource(R.drawable.remove_button);
                        else
                            ((ImageView) findViewById(R.id.apply_button)).setImageResource(R.drawable.apply_button);
                    }
                    filterAdapter.setSelectedPosition(position);
                    filterAdapter.setSelectedId(selectedFilterId);
                    filterAdapter.setSelectedId(view.getId());

                    // Subclass hook, called after the selection and the adapter state are updated.
                    onFilterChanged(view.getId());

                    // Color splash saves the operation as soon as a filter is picked, with no
                    // completion listener, and then adds the control button to the bar.
                    if (this instanceof ColorSplashActivity) {
                        PSApplication.saveOperation(this, FilterManager.getInstance().getFilter(selectedFilterId).getOperation(), "filters", null);
                        setupBottomBar(true);
                    }
                }
                break;
        }
    }

    /**
     * Subclasses return true when the selected filter can be applied.
     * @return true if filter is applicable and false
     * otherwise
     */
    public boolean isFilterApplicable() {
        // Default is false, which makes the apply button in onClick do nothing; subclasses return
        // true when applying is allowed.
        return false;
    }

    protected final void setApplyEnabled(boolean value) {
        applyEnabled = value;
    }

    /**
     * This method update the filter icon on the tool button by the type of current selected filter button.
     */
    private void updateFilterIcon() {
        // Only small screens have the tool button; the icon is matched by reference against the
        // constants assigned in this class, and SPLASH_NO_FILTER or any other value leaves the
        // icon unchanged.
        if (!PSApplication.isLargeScreen()) {
            ImageView filterIcon = (ImageView) findViewById(R.id.tool_filters);
            if (filterType == FilterManager.NO_FILTER) filterIcon.setImageResource(R.drawable.tool_no_filters);
            else if (filterType == FilterManager.FAVORITES || filterType == FilterManager.SPLASH_FAVORITES) filterIcon.setImageResource(R.drawable.tool_favorites);
            else if (filterType == FilterManager.CLASSIC) filterIcon.setImageResource(R.drawable.tool_classic);
            else if (filterType == FilterManager.STYLIZATION) filterIcon.setImageResource(R.drawable.tool_stylization);
            else if (filterType == FilterManager.COLOR) filterIcon.setImageResource(R.drawable.tool_color);
            else if (filterType == FilterManager.BLACK_AND_WHITE) filterIcon.setImageResource(R.drawable.tool_black_and_white);
            else if (filterType == FilterManager.MODERN) filterIcon.setImageResource(R.drawable.tool_modern);
            else if (filterType == FilterManager.ARTISTIC) filterIcon.setImageResource(R.drawable.tool_artistic);
            else if (filterType == FilterManager.DREAMS) filterIcon.setImageResource(R.drawable.tool_dreams);
            else if (filterType == FilterManager.DARK_AND_BLACK) filterIcon.setImageResource(R.drawable.tool_dark_and_black);
            else if (filterType == FilterManager.GRUNGE) filterIcon.setImageResource(R.drawable.tool_grunge);
            else if (filterType == FilterManager.GRUNGE_AND_VINTAGE) filterIcon.setImageResource(R.drawable.tool_grunge_and_vintage);
            else if (filterType == FilterManager.BLACK_AND_COLOR) filterIcon.setImageResource(R.drawable.tool_black_and_color);
        }
    }

    /**
     * This method setup the bottom bar view.
     */
    public final void setupBottomBar(boolean resetSelection) {
        // Rebuilds the bar from scratch each time: the tool button on small screens, an apply
        // button when there are pending changes or in color splash, then either a control or an
        // empty filler, and layoutButtons last.
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        bottomBar.removeAllViews();

        if (!PSApplication.isLargeScreen()) {
            bottomBar.addToolButton(R.drawable.tool_no_filters);
            updateFilterIcon();
        }

        if (((pendingTask != null) && pendingTask.hasChanges()) || this instanceof ColorSplashActivity) {
            if (selectedFilterId != -1) {
                // The apply button's state follows whether the selected filter is already applied;
                // with no selection it shows as not applied.
                bottomBar.addApplyButton(FilterManager.getInstance().getFilter(selectedFilterId).isApplied());
            }
            else {
                bottomBar.addApplyButton(false);
            }
        }

        if (resetSelection) {
            // The returned control is kept in bottomBarButton; in the other branch the field is
            // nulled, so it never points at a control from an earlier layout.
            bottomBarButton = bottomBar.addControl(0);
        }
        else {
            bottomBarButton = null;
            if (!PSApplication.isLargeScreen())
                bottomBar.addEmptyLayout();
        }
        bottomBar.layoutButtons();
    }

    @Override
    protected final void prepareEditor() {
        super.prepareEditor();
    }

    public final boolean isApplyEnabled() {
        return applyEnabled;
    }
}
